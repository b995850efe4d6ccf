/*
 * Holds a show flag and a list of entries, each with a name, an order type, an integer type code
 * and a sum kept as text. Both levels implement Serializable and offer a static objectFromData
 * that builds an instance from JSON with Gson, matching JSON keys to field names.
 */
package com.dalvera.user.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class OrderNumBean implements Serializable {

    private boolean show_status;
    private List<ShowDataBean> show_data;

    /**
     * Creates a new Gson on every call; Gson returns null for null or empty input and throws a
     * JsonSyntaxException when the text is not valid JSON.
     */
    public static OrderNumBean objectFromData(String str) {

        return new Gson().fromJson(str, OrderNumBean.class);
    }

    public List<ShowDataBean> getShow_data() {
        return show_data;
    }

    public boolean isShow_status() {
        return show_status;
    }

    public void setShow_data(List<ShowDataBean> show_data) {
        this.show_data = show_data;
    }

    public void setShow_status(boolean show_status) {
        this.show_status = show_status;
    }

    /**
     * One entry of show_data, declared static so it can be built without an outer OrderNumBean
     * instance.
     */
    public static class ShowDataBean implements Serializable {
        private String name;
        private String order_type;
        private int type_type;
        private String sum;

        /**
         * Same Gson parsing as the outer objectFromData, applied to the JSON of a single entry.
         */
        public static ShowDataBean objectFromData(String str) {

            return new Gson().fromJson(str, ShowDataBean.class);
        }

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
}
