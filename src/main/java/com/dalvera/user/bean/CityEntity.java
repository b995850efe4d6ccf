/*
 * Models a city entry for an indexable list by implementing the library's IndexableEntity
 * interface. The interface's index field and cityName share one slot: getFieldIndexBy reads
 * cityName and setFieldIndexBy overwrites it. The pinyin value from setFieldPinyinIndexBy goes
 * into the same field that getPinyin returns.
 */
package com.dalvera.user.bean;

import me.yokeyword.indexablerv.IndexableEntity;

public class CityEntity implements IndexableEntity {

    //设置汉字拼音
    private String pinyin;
    //城市名
    private String cityName;

    /**
     * Sets only the city name. pinyin stays null until setPinyin or setFieldPinyinIndexBy runs.
     */
    public CityEntity(String cityName) {
        this.cityName = cityName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }


    /**
     * Returns cityName itself, so whatever name is set becomes the index key.
     */
    @Override
    public String getFieldIndexBy() {
        return cityName;
    }

    /**
     * Writes cityName directly, so calling this replaces the name that getCityName returns.
     */
    @Override
    public void setFieldIndexBy(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Stores into the same pinyin field used by getPinyin and setPinyin.
     */
    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }

}
