/*
 * Holds one income-detail row as private string fields, each with a plain getter and setter.
 * Amounts, statuses and times are all kept as text, so nothing here parses, rounds or checks them.
 */
package com.dalvera.user.bean;

public class BizIncomeDetailBean {

    private String create_time; // 创建时间
    /**
     * The field, its getter and its setter all spell the name current_satus, so any code that
     * refers to them must use that exact spelling.
     */
    private String current_satus; // 当前状态
    private String icon;
    private String list_style;
    /**
     * Kept as text, so this bean never rounds or formats the value. A caller that adds amounts
     * must parse the text and handle null or non-numeric values.
     */
    private String money;
    /**
     * Stored separately from recharge_text, and nothing here keeps the two consistent. A status
     * change must update both values.
     */
    private String recharge_status;
    private String recharge_text;
    private String title;
    /**
     * trade_no and transaction_no are two independent strings, and no code here links or compares
     * them.
     */
    private String trade_no;
    private String transaction_no;

    public String getCreate_time() {
        return create_time;
    }

    public String getCurrent_satus() {
        return current_satus;
    }

    public String getIcon() {
        return icon;
    }

    public String getList_style() {
        return list_style;
    }

    public String getMoney() {
        return money;
    }

    public String getRecharge_status() {
        return recharge_status;
    }

    public String getRecharge_text() {
        return recharge_text;
    }

    public String getTitle() {
        return title;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public String getTransaction_no() {
        return transaction_no;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setCurrent_satus(String current_satus) {
        this.current_satus = current_satus;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setList_style(String list_style) {
        this.list_style = list_style;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setRecharge_status(String recharge_status) {
        this.recharge_status = recharge_status;
    }

    public void setRecharge_text(String recharge_text) {
        this.recharge_text = recharge_text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public void setTransaction_no(String transaction_no) {
        this.transaction_no = transaction_no;
    }
}
