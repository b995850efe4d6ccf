package com.dalvera.user.bean;

/**
 * errand_type, type and glx are ints that read 0 when unset; the rest are strings.
 */
public class HelpBuyBean {
    public String order_no;//订单编号
    public String distance;//订单配送距离
    public String distance_tip;//订单距离提示
    public String order_amount;//订单金额
    public String to;//目标地址
    public String start_address;//取货地址
    public String end_address;//配送地址
    public String content;//接取内容
    public String service_time;//配送时间
    public String title;//标题
    public int errand_type;
    public String inform_content;//结果表现内容
    public String url;//跳转H5
    public String push_user_id;
    public String push_role;
    public int type;
    public int glx;
}
