/*
 * Rounds numeric strings half up to a fixed scale and prints them without exponent notation;
 * "2.345" gives "2.35" and "1.23455" gives "1.2346" to four places. Non-numeric input throws
 * NumberFormatException.
 */
package com.dalvera.user.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式化
 */
public final class DecimalFormatter {

    private DecimalFormatter() {
    }

    /**
     * 保留两位小数（四舍五入），如 "12.5" 得 "12.50"
     */
    public static String formatTwoDecimals(String number) {
        return new BigDecimal(number).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 保留四位小数（四舍五入）
     */
    public static String formatFourDecimals(String number) {
        return new BigDecimal(number).setScale(4, RoundingMode.HALF_UP).toPlainString();
    }
}
