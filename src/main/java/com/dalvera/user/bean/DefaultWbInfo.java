/*
 * Holds a set of weight and bulk settings as private Strings, each with a plain getter and setter.
 * Values are stored exactly as given and are never parsed, checked or defaulted, so every field
 * reads null until it is set.
 */
package com.dalvera.user.bean;

public class DefaultWbInfo {

    /**
     * init_weight and init_bulkd each have a matching *_text field below; each pair is
     * independent, and setting one field does not update the other.
     */
    private String init_weight;
    private String init_bulkd;
    private String unit_weight;
    private String unit_bulkd;
    private String extre_weight;
    private String init_weight_text;
    private String init_bulkd_text;

    public String getInit_weight() {
        return init_weight;
    }

    public void setInit_weight(String init_weight) {
        this.init_weight = init_weight;
    }

    public String getInit_bulkd() {
        return init_bulkd;
    }

    public void setInit_bulkd(String init_bulkd) {
        this.init_bulkd = init_bulkd;
    }

    public String getUnit_weight() {
        return unit_weight;
    }

    public void setUnit_weight(String unit_weight) {
        this.unit_weight = unit_weight;
    }

    public String getUnit_bulkd() {
        return unit_bulkd;
    }

    public void setUnit_bulkd(String unit_bulkd) {
        this.unit_bulkd = unit_bulkd;
    }

    public String getExtre_weight() {
        return extre_weight;
    }

    public void setExtre_weight(String extre_weight) {
        this.extre_weight = extre_weight;
    }

    public String getInit_weight_text() {
        return init_weight_text;
    }

    public void setInit_weight_text(String init_weight_text) {
        this.init_weight_text = init_weight_text;
    }

    public String getInit_bulkd_text() {
        return init_bulkd_text;
    }

    public void setInit_bulkd_text(String init_bulkd_text) {
        this.init_bulkd_text = init_bulkd_text;
    }
}
