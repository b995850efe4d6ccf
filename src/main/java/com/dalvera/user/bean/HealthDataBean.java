/*
 * Holds a response envelope of code, message, name, status and duration around one DataBean of
 * provider details. Both classes expose their private fields through plain getters and setters,
 * and certInfo is public as well. Nothing is validated: ints and doubles start at 0 and objects at
 * null, so a caller that reads getData() before setData() gets null and must check for it before
 * reading provider fields.
 */
package com.dalvera.user.bean;

import java.util.List;

public class HealthDataBean {

    private int code;
    /**
     * This is the only link to the nested record; a caller reaches provider details with getData()
     * followed by a DataBean getter, for example getData().getAge().
     */
    private DataBean data;
    private String message;
    private String name;
    private int status;
    /**
     * Stored as a double, unlike the int status and code, so fractional values such as 0.35 keep
     * their digits.
     */
    private double duration;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * Static nested class, so it can be built on its own and then set into an outer bean through
     * setData.
     */
    public static class DataBean {

        private int is_verify;
        private String provider_level;
        private String provider_photo;
        private String provider_name;
        /**
         * sex and age are ints, so an unset value reads 0, the same as an explicit 0.
         */
        private int sex;
        private int age;
        /**
         * order_sum and punctual_rate are Strings, while distance_total is a double and star_score
         * an int; the Strings must be parsed before numeric comparison, for example
         * Integer.parseInt("12") gives 12.
         */
        private String order_sum;
        private double distance_total;
        private String punctual_rate;
        private int star_score;
        private int is_health_cert_verify;
        /**
         * Public, and also reached through getCertInfo and setCertInfo; both paths touch the same
         * list reference, which setCertInfo stores without copying.
         */
        public List<String> certInfo;

        public int getIs_verify() {
            return is_verify;
        }

        public void setIs_verify(int is_verify) {
            this.is_verify = is_verify;
        }

        public String getProvider_level() {
            return provider_level;
        }

        public void setProvider_level(String provider_level) {
            this.provider_level = provider_level;
        }

        public String getProvider_photo() {
            return provider_photo;
        }

        public void setProvider_photo(String provider_photo) {
            this.provider_photo = provider_photo;
        }

        public String getProvider_name() {
            return provider_name;
        }

        public void setProvider_name(String provider_name) {
            this.provider_name = provider_name;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getOrder_sum() {
            return order_sum;
        }

        public void setOrder_sum(String order_sum) {
            this.order_sum = order_sum;
        }

        public double getDistance_total() {
            return distance_total;
        }

        public void setDistance_total(double distance_total) {
            this.distance_total = distance_total;
        }

        public String getPunctual_rate() {
            return punctual_rate;
        }

        public void setPunctual_rate(String punctual_rate) {
            this.punctual_rate = punctual_rate;
        }

        public int getStar_score() {
            return star_score;
        }

        public void setStar_score(int star_score) {
            this.star_score = star_score;
        }

        public int getIs_health_cert_verify() {
            return is_health_cert_verify;
        }

        public void setIs_health_cert_verify(int is_health_cert_verify) {
            this.is_health_cert_verify = is_health_cert_verify;
        }

        public List<String> getCertInfo() {
            return certInfo;
        }

        public void setCertInfo(List<String> certInfo) {
            this.certInfo = certInfo;
        }
    }
}
