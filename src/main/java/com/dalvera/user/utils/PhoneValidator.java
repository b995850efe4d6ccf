/*
 * Static check that a whole string is a mainland mobile number.
 */
package com.dalvera.user.utils;

/**
 * 手机号校验
 */
public final class PhoneValidator {

    private PhoneValidator() {
    }

    /**
     * 中国大陆手机号：1 开头的 11 位数字
     */
    public static boolean isPhoneNumber(String phone) {
        // matches must cover the entire string, so "13800138000" passes but a "+86" prefix, spaces
        // or a second digit of 0–2 fail; a null phone throws.
        return phone.matches("1[3-9]\\d{9}");
    }
}
