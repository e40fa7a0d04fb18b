package com.bralevo.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间 相关工具类
 */
public class TimeUtil {
    /**
     * These are shared instances with the default time zone and default lenient parsing, unlike
     * the formatters built by getDateFormatter.
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 按参数指定的格式，将一个java.util.Date对象格式化成一个字符串
     *
     * @param date java.util.Date对象
     * @param mask 日期格式
     * @return 日期字符串
     */
    public static String dateToString(Date date, String mask) {
        return getDateFormatter(mask).format(date);
    }

    /**
     * 获取当前的毫秒数  1970年1月1日开始的时间
     *
     * @return ...
     */
    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * 获取当前时间，格式"yyyy-MM-dd HH:mm:ss"
     *
     * @return String
     */
    public static String getCurrentTimeInString() {
        return getTime(getCurrentTimeInLong());
    }

    /**
     * 获取当前时间，格式
     *
     * @param formatType format
     * @return ...
     */
    public static String getCurrentTimeInString(SimpleDateFormat formatType) {
        return getTime(getCurrentTimeInLong(), formatType);
    }

    /**
     * 解析日期，返回一个SimpleDateFormat实例
     *
     * @param aMask 格式
     * @return SimpleDateFormat
     * @see SimpleDateFormat
     * @see SimpleDateFormat#applyPattern
     */
    private static SimpleDateFormat getDateFormatter(String aMask) {
        // A new formatter is built on every call. With leniency off, an impossible day such as the
        // 30th of February fails to parse instead of rolling over into March.
        SimpleDateFormat dateFormater = new SimpleDateFormat(aMask);
        dateFormater.setTimeZone(TimeZone.getDefault());
        dateFormater.setLenient(false);
        return dateFormater;
    }

    /**
     * 获取时间，格式"yyyy-MM-dd HH:mm:ss"
     *
     * @return 时间字符串
     */
    public static String getTime(long time) {
        return getTime(time, DEFAULT_DATE_FORMAT);
    }

    /**
     * 按指定格式获取时间
     *
     * @return 时间字符串
     */
    public static String getTime(long time, SimpleDateFormat formatType) {
        return formatType.format(new Date(time));
    }

    /**
     * 根据长整型日期值，返回一个Date对象
     *
     * @param date 长类型
     * @return Date
     */
    public static Date longToDate(Long date) {
        // Unboxing a null Long here throws, so both longToString overloads check for null first.
        return new Date(date);
    }

    /**
     * 根据格式yyyy-MM-dd 将日期长型数据转成字符型
     *
     * @param date 日期
     * @return 转换后的字符串
     * @see #dateToString(Date, String)
     */
    public static String longToString(Long date) {
        if (date == null) {
            return "";
        } else {
            return longToString(date, "yyyy-MM-dd");
        }
    }

    /**
     * 根据自定义格式将日期长型数据转成字符型
     *
     * @param date   日期
     * @param format 格式
     * @return 转换后的字符串
     * @see #dateToString(Date, String)
     */
    public static String longToString(Long date, String format) {
        if (date == null) {
            return "";
        } else {
            return dateToString(longToDate(date), format);
        }
    }

    /**
     * 使用预设格式提取字符串日期<br/>
     * 若转换有异常将返回null而不是抛异常
     *
     * @param strDate    日期字符串
     * @param dataFormat 日期格式
     * @return 日期
     */
    public static Date stringToDate(String strDate, String dataFormat) {
        Date aDate = null;

        try {
            SimpleDateFormat df = getDateFormatter(dataFormat);
            // A parse failure yields null rather than an exception. A null strDate is not caught
            // here; stringToLong checks for it before calling.
            aDate = df.parse(strDate);

        } catch (ParseException | NumberFormatException pe) {
            return null;
        }
        return aDate;
    }

    /**
     * 字符串 转 长整型
     *
     * @param aDate 字符串日期yyyy-MM-dd
     * @return ...
     */
    public static Long stringToLong(String aDate) {
        return stringToLong(aDate, "yyyy-MM-dd");
    }

    /**
     * 使用预设格式提取字符串日期<br/>
     * 若转换有异常将返回null而不是抛异常
     *
     * @param aDate      字符串日期yyyy-MM-dd
     * @param dataFormat 格式
     * @return 时间
     */
    public static Long stringToLong(String aDate, String dataFormat) {
        Long result = null;
        if (aDate != null) {
            Date date = stringToDate(aDate, dataFormat);
            if (date != null) {
                // This is milliseconds since the epoch at the parsed local time, so "yyyy-MM-dd"
                // gives local midnight of that day.
                result = date.getTime();
            }
        }
        return result;
    }

}
