package com.zalviren.goods.module.main.bean;

/**
 * The last located position, stored as json in Settings "current_location".
 */
public class LocationBean {
    /**
     * Null or empty until a city is known; StartLiveActivity checks for that with isEmpty.
     */
    private String city;
    /**
     * 纬度
     */
    private float lat;
    /**
     * 经度
     */
    private float lot;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Latitude and longitude have setters only; they are kept in the stored json.
     */
    public void setLat(float lat) {
        this.lat = lat;
    }

    public void setLot(float lot) {
        this.lot = lot;
    }
}
