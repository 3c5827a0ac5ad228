/*
 * Carries one shipping address as plain strings. Gson fills the fields directly, so they need no
 * setters to be read in. After that, other code can change only the fields that have setters;
 * result and company can only be read. Being Serializable, the object can be passed on through
 * Java serialization.
 */
package io.influx.proxima.model;

import java.io.Serializable;

/**
 * The user's shipping address, filled by Gson from the profile/shippingaddress reply, so the field
 * names are the JSON keys. result is "0" when the user has no saved address.
 */
public class ShippingAddress implements Serializable {

    /**
     * Read this before the other fields. When it is "0", the rest do not form a saved address, and
     * any key missing from the reply is left null.
     */
    private String result;
    private String first_name;
    private String last_name;
    /**
     * Read-only here: it comes only from the reply, and no setter changes it afterwards.
     */
    private String company;
    private String email;
    private String address;
    private String city;
    private String country;
    private String state;
    private String zipcode;
    private String phone;

    public String getResult() {
        return result;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getCompany() {
        return company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
