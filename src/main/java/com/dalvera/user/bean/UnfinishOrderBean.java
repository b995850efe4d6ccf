/*
 * Holds a count of unfinished orders for one order type: a name, the order type string, the sum as
 * a string and an int type_type, each behind a plain getter and setter.
 */
package com.dalvera.user.bean;

public class UnfinishOrderBean {
    private String name;
    private String order_type;
    private String sum;
    private int type_type;

    public String getName() {
        return name;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getSum() {
        return sum;
    }

    public int getType_type() {
        return type_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public void setType_type(int type_type) {
        this.type_type = type_type;
    }
}
