/*
 * Star rating record with public fields and getters only; getEvaluate_tag returns the same list
 * field, so edits to that list change this record.
 */
package com.dalvera.user.bean;

import java.util.List;

public class EvaluateStar {

    public int star_id;
    public int star_num;
    public String star_title;
    public List<EvaluateTag> evaluate_tag;

    public int getStar_id() {
        return star_id;
    }

    public int getStar_num() {
        return star_num;
    }

    public List<EvaluateTag> getEvaluate_tag() {
        return evaluate_tag;
    }

    public String getStar_title() {
        return star_title;
    }

}
