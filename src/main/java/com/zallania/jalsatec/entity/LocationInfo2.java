package com.zallania.jalsatec.entity;

import java.io.Serializable;

public class LocationInfo2 implements Serializable {

    private String city = "";
    private String district = "";
    private String name = "";
    private String province = "";
    private String street = "";

    public String getCity() {
        return city;
    }

    public void setCity(Object city) {
        this.city = String.valueOf(city);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(Object district) {
        this.district = String.valueOf(district);
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(Object province) {
        this.province = String.valueOf(province);
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(Object street) {
        this.street = String.valueOf(street);
    }
}
