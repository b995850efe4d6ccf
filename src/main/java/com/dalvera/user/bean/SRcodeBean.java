/*
 * Holds a user's name, integer user type, head image URL and two code strings.
 */
package com.dalvera.user.bean;

public class SRcodeBean {

    public String user_name;
    public int user_type;
    public String head_url;
    public String download_code;
    public String show_code;
}
