package com.dalvera.user.bean;

/**
 * The price rule page of an order, as html.
 */
public class HelpWorkCalulation {
    public String html;
}
