/*
 * Null-tolerant trimming helpers and zero-padding for numbers.
 */
package yx.util;

public class StringUtil {


    public static String trim(String str) {
        if (str == null) {
            return "";
        } else {
            return str.trim();
        }


    }

    /**
     * null gives "" while a blank string gives the placeholder 未填, so the two cases stay
     * distinguishable.
     */
    public static String trimWt(String str) {
        String tmp = "";
        if (str == null) {
            tmp = "";
        } else {
            tmp = str.trim();
            if (tmp.equals("")) {
                tmp = "未填";
            }
        }
        return tmp;
    }

    /**
     * Left-pads with zeros up to len: formatNumber(7, 3) gives "007", and longer numbers come back
     * unchanged.
     */
    public static String formatNumber(int number, int len) {

        String rtn = number + "";
        while (rtn.length() < len) {
            rtn = "0" + rtn;
        }
        return rtn;
    }


}
