/*
 * Seven reading text sizes, each with an int value from 40 to 70 in steps of 5. It also converts
 * between values and constants, and maps each size to a numeric label.
 */
package com.misaza.reader.sdk;

/**
 *  阅读文字大小
 */
public enum TextSize {
    small_3(40),
    small_2(45),
    small_1(50),
    middle(55),
    large1(60),
    large2(65),
    large3(70);

    private int value = 0;

    private TextSize(int value) {
        this.value = value;
    }

    /**
     * Matches only the exact literals; an unknown value such as 42 yields middle.
     */
    public static TextSize valueOf(int value) {
        switch (value) {
            case 40:
                return small_3;
            case 45:
                return small_2;
            case 50:
                return small_1;
            case 55:
                return middle;
            case 60:
                return large1;
            case 65:
                return large2;
            case 70:
                return large3;
            default:
                return TextSize.middle;
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * Each enum constant is a single shared instance, so this changes getValue() everywhere in the
     * process, while valueOf keeps matching the fixed literals above.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * 返回字号转换成的数字
     * @param textSize:文字大小
     * @return
     */
    public static String toNumber(TextSize textSize){
        int size = 0;
        switch (textSize) {
            case small_3: {
                size = 16;
            }
            break;

            case small_2: {
                size = 14;
            }
            break;

            case small_1: {
                size = 12;
            }
            break;

            case middle: {
                size = 10;
            }
            break;

            case large1: {
                size = 8;
            }
            break;

            case large2: {
                size = 6;
            }
            break;

            case large3: {
                size = 4;
            }
            break;
        }

        if(size != 0)
            return  "" + size;

        return "";
    }
}
