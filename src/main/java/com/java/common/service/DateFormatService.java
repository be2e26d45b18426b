package com.java.common.service;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the current time.
 */
public class DateFormatService {
    public static final String HH_mm = "HH:mm";

    /**
     * The current time in the given SimpleDateFormat pattern, e.g. "16:51" for HH_mm.
     */
    public static String formatDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
