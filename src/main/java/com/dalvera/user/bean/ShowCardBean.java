/*
 * Holds a card list: count, siblings and card_num as ints, and a list of CardlistBean entries with
 * id, name, type code and type name, price, rule texts and start and end dates, all strings.
 */
package com.dalvera.user.bean;

import java.util.List;

public class ShowCardBean {
    /**
     * {"count":2,"siblings":1,"card_num":0,"p_img":null,"list":[{"card_id":"4","name":"特权卡","type":"2",
     * "typename":"权益卡","price":"98","extend_rule":"支付费用购买，有效期至：2021年11月24日","rule":"左边滑动抢购","start_time":"2021-11-23","end_time":"2021-11-24"},{"card_id":"3",
     * "name":"折扣卡","type":"1","typename":"折扣优惠","price":"98","extend_rule":"支付费用购买，有效期至：2021年11月24日","rule":"左边滑动抢购","start_time":"2021-11-23","end_time":"2021-11-24"}]}
     */
    public int count;
    public int siblings;
    public int card_num;

    public List<CardlistBean> list;

    /**
     * Static nested, so it needs no outer ShowCardBean instance; the sample's p_img key has no
     * matching field here.
     */
    public static class CardlistBean {
        public String card_id;
        public String name;
        public String type;
        public String typename;
        public String price;
        public String extend_rule;
        public String rule;
        public String start_time;
        public String end_time;

    }
}
