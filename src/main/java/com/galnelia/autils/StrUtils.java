/*
 * String helpers: an empty check and a numeric, segment-by-segment version comparison.
 */
package com.galnelia.autils;

/**
 * 字符串工具
 */
public class StrUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 逐段按数字比较版本号，缺少的段视为0
     *
     * @return 大于0：a较新；0：相同；小于0：b较新
     */
    public static int cmpVersions(String a, String b) {
        // Example: "1.10" against "1.9" compares 10 with 9 and is positive, and "1.2" against
        // "1.2.0" is 0. An empty or non-numeric segment throws NumberFormatException.
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int cmp = Integer.compare(versionPart(partsA, i), versionPart(partsB, i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
    }
}
