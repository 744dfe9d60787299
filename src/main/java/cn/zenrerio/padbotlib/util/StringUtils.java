/*
 * Null-tolerant string helpers: emptiness checks, a random UUID without hyphens, trimming that
 * maps null to "", and a dotted version comparison that reads the leading digits of each segment.
 */
package cn.zenrerio.padbotlib.util;

import java.util.UUID;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 生成去掉"-"的32位UUID
     */
    public static String getUUID() {
        // The 36-character UUID text minus its four hyphens leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 去掉首尾空白，null返回空字符串
     */
    public static String getTrimedString(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * 比较两个以"."分隔的版本号
     *
     * @return true:version不低于baseVersion
     */
    public static boolean versionCompare(String version, String baseVersion) {
        // Segments are compared left to right, and a missing segment counts as 0. "1.10" against
        // "1.9" gives 10 > 9, so true. "1.0" against "1" ties, so true. A null version becomes ""
        // and so reads as 0.
        String[] parts = getTrimedString(version).split("\\.");
        String[] baseParts = getTrimedString(baseVersion).split("\\.");
        int length = Math.max(parts.length, baseParts.length);
        for (int i = 0; i < length; i++) {
            int value = i < parts.length ? leadingNumber(parts[i]) : 0;
            int baseValue = i < baseParts.length ? leadingNumber(baseParts[i]) : 0;
            if (value != baseValue) {
                return value > baseValue;
            }
        }
        return true;
    }

    // 取版本段开头的数字，例如"0-rc1"取0
    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // A segment with no leading digit, such as "beta", counts as 0; a digit run too long for
        // an int counts as Integer.MAX_VALUE.
        if (end == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(part.substring(0, end));
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }
}
