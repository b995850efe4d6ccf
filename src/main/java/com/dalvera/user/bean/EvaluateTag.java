/*
 * Tag record of an int id, a name and an int star_id, held in public fields with getters and no
 * setters.
 */
package com.dalvera.user.bean;

public class EvaluateTag {

    public int tag_id;
    public String tag_name;
    public int star_id;

    public int getStar_id() {
        return star_id;
    }

    public int getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }


}
