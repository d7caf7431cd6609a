/*
 * Builds an initials string with pinyin4j: each character that has a pinyin reading gives the
 * first letter of its first reading, and other characters are copied unchanged.
 */
package yx.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 拼音工具
 */
public class PingYing {
    /**
     * 每个汉字取拼音首字母，其他字符原样保留
     */
    public static String getPinYinHeadChar(String str) {
        StringBuilder sb = new StringBuilder();
        for (char c : str.toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(py != null && py.length > 0 ? py[0].charAt(0) : c);
        }
        return sb.toString();
    }
}
