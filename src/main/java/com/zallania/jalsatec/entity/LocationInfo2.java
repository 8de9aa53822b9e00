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

    public String getDistrict() {
        return district;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getStreet() {
        return street;
    }
}
