/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalvera.user.bean;

public class text {}
