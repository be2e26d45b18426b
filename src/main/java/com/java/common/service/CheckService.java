package com.java.common.service;

/**
 * Checks on stored text values.
 */
public class CheckService {

    /**
     * True only for "true" in any case; null and every other text give false.
     */
    public boolean checkStringBoolean(String value) {
        return Boolean.parseBoolean(value);
    }
}
