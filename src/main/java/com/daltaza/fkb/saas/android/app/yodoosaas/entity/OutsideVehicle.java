/*
 * Vehicle subclass that adds only a type, typed as VehicleChooseDialog3.VehicleType, with a getter
 * and a setter.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.daltaza.fkb.saas.android.app.yodoosaas.view.VehicleChooseDialog3;

/**
 * 外部车辆
 */

public class OutsideVehicle extends Vehicle {

    //外车类型
    private VehicleChooseDialog3.VehicleType type;

    public VehicleChooseDialog3.VehicleType getType() {
        return type;
    }

    public void setType(VehicleChooseDialog3.VehicleType type) {
        this.type = type;
    }

}
