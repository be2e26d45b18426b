/*
 * Three line-spacing choices, each holding its pixel gap; valueOf(int) turns a stored gap back
 * into its choice.
 */
package com.misaza.reader.sdk;

/**
 * 行间距, in pixels between two lines.
 */
public enum LineSpace {
    small(12),
    middle(20),
    large(28);

    private int value = 0;

    private LineSpace(int value) {
        this.value = value;
    }

    public static LineSpace valueOf(int value) {
        for (LineSpace lineSpace : values()) {
            if (lineSpace.value == value) {
                return lineSpace;
            }
        }
        // A gap matching no choice, e.g. 16, falls back to middle (20).
        return middle;
    }

    public int getValue() {
        return value;
    }
}
