/*
 * Plain holder for a place's name, location and address strings.
 */
package com.dalvera.user.bean;

public class NearPoiName {
    public String name;
    public String location;
    public String address;
}
