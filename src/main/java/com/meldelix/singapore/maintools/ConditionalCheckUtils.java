package com.meldelix.singapore.maintools;

/**
 * Small checks on the text fields the server and the push payloads carry.
 */
public class ConditionalCheckUtils {

    // Null, empty or only white space.
    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    // A field that is missing or is not a number counts as 0.
    public static int ParseAsInteger(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
