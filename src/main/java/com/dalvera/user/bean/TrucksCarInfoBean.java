/*
 * Holds three lists: vehicle categories, goods tags and extra services with their charge texts.
 * Only TagListBean implements Parcelable, so only the tag list can be written to an Android
 * Parcel; the other two nested types are plain holders read through getters. All values, prices
 * and sizes included, are strings as in the sample.
 */
package com.dalvera.user.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TrucksCarInfoBean {
    private List<CarCateBean> car_cate;
    /**
     * Declared as ArrayList rather than List, which is the type Android's
     * Bundle.putParcelableArrayList and Intent.putParcelableArrayListExtra take.
     */
    private ArrayList<TagListBean> tag_list;
    private List<ServiceDataBean> service_data;

    //{"car_cate":[{"id":"2","car_name":"三轮","weight":"0-1000kg","size":"1-2平方立方米","init_price":"15.00","init_price_text":"15元起步","bulkd":"2"},
    // {"id":"3","car_name":"1.5米","weight":"0-1500kg","size":"1-3平方立方米","init_price":"17.00","init_price_text":"17元起步","bulkd":"3"},
    // {"id":"4","car_name":"4.2米","weight":"0-3000kg","size":"1-6平方立方米","init_price":"20.00","init_price_text":"20元起步","bulkd":"6"},
    // {"id":"5","car_name":"5.5-6.2米","weight":"0-5000kg","size":"1-10平方立方米","init_price":"25.00","init_price_text":"25元起步","bulkd":"10"},
    // {"id":"6","car_name":"冷藏车","weight":"0-3000kg","size":"1-6平方立方米","init_price":"20.00","init_price_text":"20元起步","bulkd":"6"},
    // {"id":"7","car_name":"8-9米","weight":"0-20000kg","size":"1-22平方立方米","init_price":"20.00","init_price_text":"20元起步","bulkd":"22"}],
    // "tag_list":[{"text":"大件类"},{"text":"日用品"},{"text":"农产品"},{"text":"厨房用品"}],
    // "service_data":[{"id":"9","title":"保价赔偿","charge_text":"高价值物品（5000以上？）可以咨询一下骑手"},
    // {"id":"10","title":"物品未内包装","charge_text":"不能保证物品完好无损"},
    // {"id":"11","title":"搬运服务","charge_text":"15元/次"},{"id":"12","title":"装卸服务","charge_text":"大车35元/次、小车25元/次"},{"id":"13","title":"等候费","charge_text":"10元/半小时"},{"id":"14","title":"回程费","charge_text":"距离相同跑一圈回来的价格（大车35元/次、小车25元/次）"}]}
    //(配送车辆)  -专线车最多装20立方/半吨，货车最多20方/30吨

    public List<CarCateBean> getCar_cate() {
        return car_cate;
    }

    public ArrayList<TagListBean> getTag_list() {
        return tag_list;
    }

    public List<ServiceDataBean> getService_data() {
        return service_data;
    }

    public void setCar_cate(List<CarCateBean> car_cate) {
        this.car_cate = car_cate;
    }

    public void setTag_list(ArrayList<TagListBean> tag_list) {
        this.tag_list = tag_list;
    }

    public void setService_data(List<ServiceDataBean> service_data) {
        this.service_data = service_data;
    }

    /**
     * One vehicle category; in every sample row bulkd equals the upper end of size, for example 22
     * for 1-22, and init_price is the bare decimal while init_price_text holds a worded version of
     * it.
     */
    public static class CarCateBean {
        /**
         * id : 7
         * car_name : 8-9米
         * weight : 0-20000kg
         * size : 1-22平方立方米
         * init_price : 20.00
         * init_price_text : 20元起步
         * bulkd : 22
         */

        private String id;
        private String car_name;
        /**
         * weight and size are ranges written as text with units, such as 0-20000kg, so a numeric
         * limit must be parsed out of them.
         */
        private String weight;
        private String size;
        private String init_price;
        private String init_price_text;
        private String bulkd;

        public String getBulkd() {
            return bulkd;
        }

        public String getCar_name() {
            return car_name;
        }

        public String getId() {
            return id;
        }

        public String getInit_price() {
            return init_price;
        }

        public String getInit_price_text() {
            return init_price_text;
        }

        public String getSize() {
            return size;
        }

        public String getWeight() {
            return weight;
        }

        public void setBulkd(String bulkd) {
            this.bulkd = bulkd;
        }

        public void setCar_name(String car_name) {
            this.car_name = car_name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInit_price(String init_price) {
            this.init_price = init_price;
        }

        public void setInit_price_text(String init_price_text) {
            this.init_price_text = init_price_text;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }
    }

    /**
     * A single tag text made Parcelable by hand, so it can travel inside a Parcel or Bundle.
     */
    public static class TagListBean implements Parcelable {

        private String text;

        /**
         * Declaring the Parcel constructor removes Java's implicit no-argument one, so this empty
         * constructor keeps new TagListBean() available.
         */
        public TagListBean() {

        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * 0 declares that the parcel holds no file descriptors; only a string is written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel.writeString accepts null, and readString then returns null, so an unset text
            // survives the round trip.
            dest.writeString(this.text);
        }

        /**
         * Reads back the one string written by writeToParcel; any field added later must be read
         * here at the same position it is written there.
         */
        protected TagListBean(Parcel in) {
            this.text = in.readString();
        }

        /**
         * Android looks up this public static final field named CREATOR when unparcelling, so its
         * name and modifiers must stay; createFromParcel defers to the Parcel constructor.
         */
        public static final Parcelable.Creator<TagListBean> CREATOR = new Parcelable.Creator<TagListBean>() {
            @Override
            public TagListBean createFromParcel(Parcel source) {
                return new TagListBean(source);
            }

            @Override
            public TagListBean[] newArray(int size) {
                // Returns an array of nulls of the requested size, as the Creator contract
                // expects.
                return new TagListBean[size];
            }
        };
    }

    /**
     * One extra service: an id, a title and charge_text, which the sample shows as free wording
     * rather than a number.
     */
    public static class ServiceDataBean {
        /**
         * id : 7
         * title : 租车设备及污点感染
         * charge_text : 按实际产生费用
         */

        private String id;
        private String title;
        private String charge_text;

        public String getCharge_text() {
            return charge_text;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public void setCharge_text(String charge_text) {
            this.charge_text = charge_text;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
