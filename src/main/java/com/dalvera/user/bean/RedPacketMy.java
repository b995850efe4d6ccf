/*
 * Holds one red packet record: an id, a shop name, a money amount and a time text, all strings as
 * in the sample, read and written through getters and setters.
 */
package com.dalvera.user.bean;

public class RedPacketMy {
    /**
     * b_id : 12
     * shops_name : 店铺名
     * money : 1.23
     * time : 2年
     */

    private String b_id;
    private String shops_name;
    private String money;
    private String time;

    /**
     * Explicit no-argument constructor that leaves every field null, so an instance is created
     * empty and filled through the setters.
     */
    public RedPacketMy() {

    }

    public String getB_id() {
        return b_id;
    }

    public String getMoney() {
        return money;
    }

    public String getShops_name() {
        return shops_name;
    }

    public String getTime() {
        return time;
    }

    public void setB_id(String b_id) {
        this.b_id = b_id;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setShops_name(String shops_name) {
        this.shops_name = shops_name;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
