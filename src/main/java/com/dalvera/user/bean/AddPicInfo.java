package com.dalvera.user.bean;

/**
 * A home carousel picture. type "1" opens nothing, "2" opens value as a web link, "3" opens the
 * activity whose id is value.
 */
public class AddPicInfo {
    private String pic;
    private String type;
    private String value;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
