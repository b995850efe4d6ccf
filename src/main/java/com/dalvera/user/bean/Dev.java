/*
 * Empty class that declares no fields, methods or supertype beyond Object.
 */
package com.dalvera.user.bean;

public class Dev {
}
