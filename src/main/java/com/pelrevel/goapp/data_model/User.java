/*
 * Holds one user's profile: it is passed between screens as a serializable extra, stored on the
 * device as JSON and written to the database. Strings start as "", while the coordinates and the
 * hidden flag start as null. A null coordinate means no position, so the distance code skips such
 * users and returns "" for them.
 */
package com.pelrevel.goapp.data_model;

import java.io.Serializable;

/**
 * A registered user as kept under Users/&lt;cell&gt;; text fields are empty until set.
 */
public class User implements Serializable {

    /**
     * The phone number, used as this user's key under Users and in the Chat paths.
     */
    private String cell = "";
    private String country = "";
    private String gender = "";
    private String username = "";
    private String accessToken = "";
    private String androidId = "";
    private Boolean locationHidden;
    /**
     * Null means no position; both coordinates must be set before a distance is measured.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Distance text from this device, set by the map.
     */
    private String location = "";

    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public Boolean getLocationHidden() {
        return locationHidden;
    }

    public void setLocationHidden(Boolean locationHidden) {
        this.locationHidden = locationHidden;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
