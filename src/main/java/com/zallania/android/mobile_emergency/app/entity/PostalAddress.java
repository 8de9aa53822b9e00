/*
 * Holds a postal address as street, city, province and postal code strings.
 */
package com.zallania.android.mobile_emergency.app.entity;

public class PostalAddress {
    /**
     * Each field starts as a single space, not "", so an unset field is not empty and isEmpty()
     * returns false; a caller must trim first to treat it as blank.
     */
    private String street = " ";  //街道
    private String city = " ";    //市区
    private String province = " ";//省份
    private String postalCode = " ";//邮编

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
