/*
 * An empty class with no fields or methods, so its instances hold no data.
 */
package com.dalvera.user.bean;

public class RiderLocationBean {
}
