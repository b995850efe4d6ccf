/*
 * Holds a list of BusinessBean entries together with a count and a range in kilometres, both kept
 * as strings.
 */
package com.dalvera.user.bean;

import java.util.List;

public class NearBusinessBean {

    /**
     * count : 3
     * range_km : 5
     */

    public String count;
    public String range_km;
    public List<BusinessBean> list;

    public String getCount() {
        return count;
    }

    public List<BusinessBean> getList() {
        return list;
    }

    public String getRange_km() {
        return range_km;
    }

}
