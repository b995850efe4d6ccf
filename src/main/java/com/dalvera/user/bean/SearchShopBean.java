/*
 * Maps a place search response on three levels: the outer object carries timing, a name, code,
 * status and message; DataBean carries a count and the list of places; PoisBean holds one place
 * with its address, name, several region names, category and coordinates. Getters return the
 * stored objects and lists themselves, which stay null until set.
 */
package com.dalvera.user.bean;

import java.util.List;

public class SearchShopBean {


    /**
     * duration : 0.0030069360000000
     * data : {"num":"1","pois":[{"address":"上海市金山区石化街道吕盛路339弄","adname":"金山区","name":"世纪经典康源园亭","pname":"上海市","cityname":"上海市","type":"餐饮服务;餐饮相关场所;餐饮相关","location":"121.335650,30.723960"}]}
     * name : TQ_GeoSearch
     * code : 200
     * status : 200
     * message : success
     */

    private double duration;
    private DataBean data;
    private String name;
    /**
     * code and status are separate ints; the sample gives 200 for both, together with the message
     * "success".
     */
    private int code;
    private int status;
    private String message;

    public int getCode() {
        return code;
    }

    /**
     * Returns null when no data object was set, so getData().getPois() needs a null check first.
     */
    public DataBean getData() {
        return data;
    }

    public double getDuration() {
        return duration;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * num is kept as text ("1" in the sample, next to a single pois entry), so it must be parsed
     * before any numeric use.
     */
    public static class DataBean {
        /**
         * num : 1
         * pois : [{"address":"上海市金山区石化街道吕盛路339弄","adname":"金山区","name":"世纪经典康源园亭","pname":"上海市","cityname":"上海市","type":"餐饮服务;餐饮相关场所;餐饮相关","location":"121.335650,30.723960"}]
         */

        private String num;
        private List<PoisBean> pois;

        public String getNum() {
            return num;
        }

        /**
         * Returns the stored list itself, so changes made through it alter this bean; null until
         * set.
         */
        public List<PoisBean> getPois() {
            return pois;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setPois(List<PoisBean> pois) {
            this.pois = pois;
        }

        public static class PoisBean {
            /**
             * address : 上海市金山区石化街道吕盛路339弄
             * adname : 金山区
             * name : 世纪经典康源园亭
             * pname : 上海市
             * cityname : 上海市
             * type : 餐饮服务;餐饮相关场所;餐饮相关
             * location : 121.335650,30.723960
             */

            private String address;
            private String adname;
            private String name;
            private String pname;
            private String cityname;
            /**
             * Holds several category levels joined by semicolons in one string, as in the sample,
             * so split on ';' to get single levels.
             */
            private String type;
            /**
             * One string with two decimal coordinates separated by a comma; split it and parse
             * each part before using them as numbers.
             */
            private String location;

            public String getAddress() {
                return address;
            }

            public String getAdname() {
                return adname;
            }

            public String getCityname() {
                return cityname;
            }

            public String getLocation() {
                return location;
            }

            public String getName() {
                return name;
            }

            public String getPname() {
                return pname;
            }

            public String getType() {
                return type;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setAdname(String adname) {
                this.adname = adname;
            }

            public void setCityname(String cityname) {
                this.cityname = cityname;
            }

            public void setLocation(String location) {
                this.location = location;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPname(String pname) {
                this.pname = pname;
            }

            public void setType(String type) {
                this.type = type;
            }
        }
    }
}
