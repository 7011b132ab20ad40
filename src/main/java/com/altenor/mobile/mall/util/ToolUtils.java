/*
 * Static helpers that round numbers for display, using half-up rounding, and cut server timestamps
 * down to a date. Each call builds its own formatters, so no state is shared between calls.
 */
package com.altenor.mobile.mall.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 数字和日期的显示格式.
 */
public class ToolUtils {
    /** 服务器日期格式. */
    private static final String SERVER_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** 显示的日期格式. */
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private ToolUtils() {
    }

    /**
     * 四舍五入取整, 如 1.5 为 2.
     */
    public static int formatInt(double value) {
        // Math.round rounds half toward positive infinity, so -1.5 gives -1.
        return (int) Math.round(value);
    }

    /**
     * 四舍五入保留两位小数(金额), 如 12.345 为 12.35.
     */
    public static double formatDouble(double value) {
        // BigDecimal.valueOf goes through the double's decimal text, so 2.675 rounds to 2.68
        // rather than to the binary value's 2.67.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 折扣(十分制)四舍五入保留一位小数, 如 8.25 为 8.3.
     */
    public static double formatDiscount(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 服务器日期 "yyyy-MM-dd HH:mm:ss" 只显示日期 "yyyy-MM-dd"; 其他格式原样返回.
     */
    public static String formatDate(String date) {
        try {
            // Parses the full timestamp and formats only the date part. A string that is already a
            // date only fails to parse and is returned unchanged.
            return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA)
                    .format(new SimpleDateFormat(SERVER_DATE_PATTERN, Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
