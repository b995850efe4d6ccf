/*
 * Three public String fields for distance, price and distance text; no methods.
 */
package com.dalvera.user.bean;

public class GetDistanceBean {

    public String distance;
    public String price;
    public String distance_text;

}
