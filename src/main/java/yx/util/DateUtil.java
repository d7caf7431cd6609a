/*
 * Static helpers that turn dates into yyyy-MM-dd or yyyy-MM-dd HH:mm:ss strings, parse yyyy-MM-dd
 * back, and read the current date, time and first day of the month. Year, month and day are read
 * by fixed character positions in a yyyy-MM-dd string. So getCurrentYear and getCurrentMonth
 * format today first and then slice that string. Each method creates its own SimpleDateFormat and
 * keeps no shared state.
 */
package yx.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * 将字符串日期（yyyy-MM-dd）转换成日期对象
     *
     * @param strDate
     * @return
     */
    public static Date strToDate(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing starts at index 0 and stops at the first character the pattern cannot use, so
        // trailing text is ignored. A failed parse returns null instead of throwing. The default
        // lenient mode rolls days over, so 2023-02-30 becomes March 2.
        ParsePosition pos = new ParsePosition(0);
        return formatter.parse(strDate, pos);
    }

    /**
     * 将日期对象转换成字符串（yyyy-MM-dd）
     *
     * @param dateDate
     * @return
     */
    public static String dateToStr(Date dateDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(dateDate);
    }

    /**
     * 通过年、月、日 得到标准日期格式字符串（yyyy-mm-dd）
     *
     * @param year
     * @param month
     * @param day
     * @return
     */
    public static String getStringDate(int year, int month, int day) {
        // Widths 4, 2 and 2 are passed for year, month and day, which keeps the parts at the
        // offsets that getDatePart reads.
        return StringUtil.formatNumber(year, 4) + "-" + StringUtil.formatNumber(month, 2) + "-" + StringUtil.formatNumber(day, 2);
    }

    /**
     * 返回当前时间日期字符串(yyyy-MM-dd)
     *
     * @return
     */
    public static String getCurrentDateString() {
        String s = "";
        Date date = new Date();
        if (date == null) {
            s = "";
        } else {
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            s = dateformat.format(date);
        }
        return s;
    }

    /**
     * 返回当月第一天的日期字符串(yyyy-MM-dd)
     */
    public static String getFirstDateString() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Only the day field changes and the time of day is kept; the formatter below drops the
        // time.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        return dateformat.format(cal.getTime());
    }


    /**
     * 返回当前日期时间字符串(yyyy-MM-dd HH:mm:ss)
     *
     * @return
     */
    public static String getCurrentDateTimeString() {
        String s = "";
        Date date = new Date();
        if (date == null) {
            s = "";
        } else {
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CANADA);
            s = dateformat.format(date);
        }
        return s;
    }

    /**
     * 得到当前时间（毫秒）
     */
    public static String getTimeString() {
        Date date = new Date();
        long time = date.getTime();
        // Milliseconds since the epoch, written as a decimal string.
        return new Long(time).toString();
    }

    /**
     * 得到日期中的各部分（Y-年，M-月，D-日，其他返回0）
     *
     * @param sdate
     * @param datePart
     * @return
     */
    @SuppressWarnings("all")
    public static int getDatePart(String sdate, String datePart) {
        int i = 0;
        // Offsets 0–4, 5–7 and 8–10 fit yyyy-MM-dd; for example "2024-03-05" with "M" reads "03"
        // and returns 3. Any other part code returns 0. A shorter string throws
        // StringIndexOutOfBoundsException, and non-digit text throws NumberFormatException.
        switch (datePart) {
            case "Y":
                i = Integer.parseInt(sdate.substring(0, 4));
                break;
            case "M":
                i = Integer.parseInt(sdate.substring(5, 7));
                break;
            case "D":
                i = Integer.parseInt(sdate.substring(8, 10));
                break;
        }
        return i;
    }

    /**
     * 当前年份
     *
     * @return
     */
    public static int getCurrentYear() {
        return getDatePart(getCurrentDateString(), "Y");
    }

    /**
     * 当前月份
     *
     * @return
     */
    public static int getCurrentMonth() {
        return getDatePart(getCurrentDateString(), "M");
    }

    /**
     * 当前时间描述（返回：x年x月）
     */
    public static String getCurrentYearMonthText() {
        // The values are plain ints, so month 3 of 2024 gives "2024年3月" with no zero padding.
        return getCurrentYear() + "年" + getCurrentMonth() + "月";
    }
}
