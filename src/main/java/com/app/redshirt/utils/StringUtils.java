/*
 * Static emptiness checks that accept null.
 */
package com.app.redshirt.utils;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True for null, "" or only whitespace.
     */
    public static boolean isBlank(String str) {
        // trim strips only characters up to the ASCII space, so "  " is blank while a string of
        // full-width spaces is not.
        return str == null || str.trim().length() == 0;
    }
}
