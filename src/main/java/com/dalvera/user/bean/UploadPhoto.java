/*
 * Holds one uploaded photo's id, url, path and image_id as public strings.
 */
package com.dalvera.user.bean;

public class UploadPhoto {
    public String id;
    public String url;
    public String path;
    public String image_id;
}
