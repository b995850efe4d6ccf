/*
 * Holds order and provider counts, a batch number and a list of ShopBean entries, each with a
 * provider's name, phone, photo, creation time, distance label, order count, star rating, address
 * and status, plus type and cancellation flags whose codes are listed beside them.
 */
package com.dalvera.user.bean;

import java.util.List;

public class SearShopchBean {

    /**
     * order_total_qty : 3
     * provider_num : 3
     * tmp_qty : 0
     * robbed_num : 3
     * input_num : 0
     * batch_no : 202512250224447403
     */

    public int order_total_qty;
    public int provider_num;
    public int tmp_qty;
    public int robbed_num;
    public String input_num;
    /**
     * Kept as a String; the sample's 18-digit batch number is beyond the range of an int.
     */
    public String batch_no;
    public List<ShopBean> list;
    public String type;//“A1” ，reloadpage  重新加载首页
    public String cancel_type;//1 已指派；2 准备取消；3 已接单
    public String show_cancel_btn;//是否显示取消按钮 1=显示；0=不显示

    public class ShopBean {
        /**
         * create_time : 2025-12-25 12:23
         * starting_distance_label : 约200米/1.5千米
         * order_num : 2
         * provider_star :
         */

        public String provider_name;
        public String provider_mobile;
        public String provider_photo;

        public String create_time;
        public String starting_distance_label;
        public String order_num;
        public String provider_star;
        public String provider_address;
        public String tmp_status;

    }
}
