/*
 * Process-wide static longitude, latitude and fix time, all starting at zero.
 */
package com.dalvera.user.bean;

public class CurrentLocation {

    public static double longitude;
    public static double latitude;

    public static long locTime;
}
