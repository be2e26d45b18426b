package com.misaza.reader.service.text.paint;

/**
 * The way pages move while turning: horizontally (rightToLeft, leftToRight) or vertically (up,
 * down).
 */
public enum Direction {
    leftToRight(true), rightToLeft(true), up(false), down(false);

    public final boolean isHorizontal;

    Direction(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
    }
}
