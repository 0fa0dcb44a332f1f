/*
 * Maps a supplier to an ORMLite table, keyed by its id and storing a name. The table name is left
 * for ORMLite to derive from the class.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Supplier implements Serializable {
    /**
     * With id = true, this value itself is the primary key, so two Suppliers with the same id
     * refer to the same row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
