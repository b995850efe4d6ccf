/*
 * Holds a city name and a district name as two public strings.
 */
package com.dalvera.user.bean;

public class CityMessageBean {

    public String city;
    public String district;


}
