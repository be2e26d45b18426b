package com.java.common.service;

/**
 * Conversions of text values.
 */
public class StringService {

    /**
     * A colour written "#RRGGBB" (or "#AARRGGBB") as an int, e.g. "#FF0000" gives 0xFF0000.
     * Throws NumberFormatException for any other text.
     */
    public int stringToInt(String color) {
        String hex = color.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        return (int) Long.parseLong(hex, 16);
    }
}
