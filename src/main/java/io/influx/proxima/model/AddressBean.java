/*
 * Pairs one country string with a list of state strings, as a plain Serializable holder with no
 * checks.
 */
package io.influx.proxima.model;

import java.io.Serializable;
import java.util.List;

public class AddressBean implements Serializable{

    private String country;
    /**
     * Serializing the bean also writes this list, which works only if the List object assigned
     * here is itself serializable.
     */
    private List<String> state;

    public String getCountry() {
        return country;
    }

    public List<String> getState() {
        return state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(List<String> state) {
        this.state = state;
    }

}
