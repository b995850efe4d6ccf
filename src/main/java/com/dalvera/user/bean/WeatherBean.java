/*
 * Carries an image value and a message, both as plain strings.
 */
package com.dalvera.user.bean;

public class WeatherBean {
    public String img;
    public String msg;
}
