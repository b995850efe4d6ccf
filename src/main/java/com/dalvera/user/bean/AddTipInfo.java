/*
 * Holds the result of adding a tip: the fee and total as text and the payment id as an int. A
 * payment_id that was never set reads as 0.
 */
package com.dalvera.user.bean;

public class AddTipInfo {
    public String data;
    public String fee;
    /**
     * Unlike the other fields, it has no getter or setter, so code can reach it only by direct
     * field access.
     */
    public String order_amount;
    public int payment_id;
    public String total_fee;

    public String getData() {
        return this.data;
    }

    public String getFee() {
        return this.fee;
    }

    public int getPayment_id() {
        return this.payment_id;
    }

    public String getTotal_fee() {
        return this.total_fee;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setPayment_id(int payment_id) {
        this.payment_id = payment_id;
    }

    public void setTotal_fee(String total_fee) {
        this.total_fee = total_fee;
    }
}
