/* Stand-in for the outside GalleLio reader library (not served): a read position. */
package com.gallelio.model.locators;

public class ReadLocator {
    public String toJson() { return "{}"; }
    public static ReadLocator fromJson(String json) { return null; }
}
