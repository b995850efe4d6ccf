/*
 * Holds one recharge option: id, description text, amount and discount, all kept as strings.
 */
package com.dalvera.user.bean;

public class RechargeBean {

    /**
     * recharge_id : 1
     * content : 充20元，获赠20积分
     * amount : 20
     * discount : 0
     */

    public String recharge_id;
    public String content;
    public String amount;
    public String discount;
}
