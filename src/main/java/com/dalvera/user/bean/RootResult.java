/*
 * Holds a response's state code, content and raw data string, plus org.json and fastjson object
 * fields, a key and state info.
 */
package com.dalvera.user.bean;

import com.alibaba.fastjson.JSONObject;

public class RootResult {


    /**
     * statecode : 1
     * content : 请求成功
     * data :
     */

    public String statecode;
    public String content;
    public String data;

    public org.json.JSONObject obj_data;
    public JSONObject fast_data;
    public String key;
    public String stateinfo;
}
