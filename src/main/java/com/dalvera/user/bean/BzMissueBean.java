/*
 * Holds one batch summary: the batch number, the creation time and the order, provider, grab and
 * cancel counts, all as text.
 */
package com.dalvera.user.bean;

public class BzMissueBean {

    public String batch_no;
    public String create_time;
    public String order_count;
    public String need_provider;
    public String rob_count;
    public String cancel_count;
}
