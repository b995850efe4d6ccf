/*
 * Turns a list-style string of city names into CityItem entries built from each trimmed name.
 */
package com.dalvera.user.utils;

import com.dalvera.user.bean.CityItem;

import java.util.ArrayList;
import java.util.List;

import app.callback.WheelItem;

/**
 * 城市列表解析
 */
public final class CityParser {

    private CityParser() {
    }

    /**
     * 解析列表的 toString 形式 "[北京, 上海]"，每个城市名做一项；空串得到空列表
     */
    public static List<WheelItem> parseCityList(String cityNames) {
        List<WheelItem> cities = new ArrayList<>();
        String text = cityNames.trim();
        if (text.startsWith("[") && text.endsWith("]")) {
            text = text.substring(1, text.length() - 1);
        }
        // Splits on commas and skips blanks, so " [A, ,B] " yields two items and "[]" yields none.
        for (String name : text.split(",")) {
            name = name.trim();
            if (!name.isEmpty()) {
                cities.add(new CityItem(name, name));
            }
        }
        return cities;
    }
}
