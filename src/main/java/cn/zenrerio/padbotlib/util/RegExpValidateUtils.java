/*
 * Tests whether a string contains at least one character from a pattern: CJK ideographs in U+4E00
 * to U+9FA5, or ASCII letters.
 */
package cn.zenrerio.padbotlib.util;

import java.util.regex.Pattern;

/**
 * 正则校验工具类
 */
public class RegExpValidateUtils {

    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final Pattern ENGLISH = Pattern.compile("[a-zA-Z]");

    /**
     * 是否含有汉字
     */
    public static boolean isContainChinese(String str) {
        // find() succeeds on a single match anywhere in the string; null gives false.
        return str != null && CHINESE.matcher(str).find();
    }

    /**
     * 是否含有英文字母
     */
    public static boolean isContainEnglish(String str) {
        return str != null && ENGLISH.matcher(str).find();
    }
}
