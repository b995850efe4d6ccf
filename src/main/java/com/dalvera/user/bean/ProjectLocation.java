package com.dalvera.user.bean;

import java.io.Serializable;

/**
 * A picked place, passed between screens as an extra. lat and lng stay null until a place is set.
 */
public class ProjectLocation implements Serializable {
    public Double lat;
    public Double lng;
    public String address;
    public String poiname;
    public String sub_address;
    public String city;

    public String getCity() {
        return city;
    }
}
