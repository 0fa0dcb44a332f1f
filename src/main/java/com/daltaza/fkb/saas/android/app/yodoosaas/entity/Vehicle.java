package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.io.Serializable;

/**
 * Base of the vehicle kinds, such as OutsideVehicle.
 */
public class Vehicle implements Serializable {
}
