/*
 * Holds a list of AddressBean entries in the field ITEMS, with no logic beyond its getter and
 * setter.
 */
package io.influx.proxima.model;

import java.util.List;

public class Address {

    private List<AddressBean> ITEMS;

    public List<AddressBean> getITEMS() {
        return ITEMS;
    }

    public void setITEMS(List<AddressBean> ITEMS) {
        this.ITEMS = ITEMS;
    }
}
