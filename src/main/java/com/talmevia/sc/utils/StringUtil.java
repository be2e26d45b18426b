/*
 * String checks: blank text, and 11-digit mobile numbers starting with 1 followed by 3 to 9.
 */
package com.talmevia.sc.utils;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty.
        return s == null || s.trim().length() == 0;
    }

    /** An 11-digit mainland mobile number. */
    public static boolean checkMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
