/*
 * A LitePal-backed record with order number and count, a double low price, a phone number and a
 * HelpGetIndexBean list.
 */
package com.dalvera.user.bean;

import java.util.List;

import org.litepal.crud.LitePalSupport;

@SuppressWarnings("SpellCheckingInspection")
public class THelpGetBean extends LitePalSupport {
    public String order_no;
    public String order_count;
    public double low_price;
    public String use_mobile;

    public List<HelpGetIndexBean> cateList;
}
