/*
 * Holds the settings for scaling a bitmap: maximum width and height, a scale mode and a horizontal
 * alignment. Each enum carries an int code and a build method that turns a case-insensitive text
 * name into a constant, falling back to a default for null or unknown text.
 */
package com.sellelor.afinal.bitmap.core;

/**
 * @ClassName: BitmapScaleConfig
 * @Description: bitmap缩放送用到的参数
 */
public class BitmapScaleConfig {
    public static enum ScaleType {
        DEFAULT(0),
        WIDTH(1),
        HEIGHT(2),
        ORIGINAL(3),
        AUTO(4);

        int value;

        private ScaleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Matches case-insensitively, so "FitWidth" gives WIDTH; null or any unmatched text gives
         * AUTO, and DEFAULT is never returned here.
         */
        public static ScaleType build(String scaleType) {
            if (scaleType != null) {
                if ("original".equalsIgnoreCase(scaleType)) {
                    return ORIGINAL;
                } else if ("fitWidth".equalsIgnoreCase(scaleType)) {
                    return WIDTH;
                } else if ("fitHeight".equalsIgnoreCase(scaleType)) {
                    return HEIGHT;
                }
            }
            return AUTO;
        }
    }

    public static enum AlignType {
        LEFT(0),
        CENTER(1),
        RIGHT(2);

        int value;

        private AlignType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Null or unmatched text, such as "middle", falls back to CENTER.
         */
        public static AlignType build(String alignType) {
            if (alignType != null) {
                if ("left".equalsIgnoreCase(alignType)) {
                    return LEFT;
                } else if ("right".equalsIgnoreCase(alignType)) {
                    return RIGHT;
                }
            }
            return CENTER;
        }
    }

    public int maxWidth;
    public int maxHeight;
    public ScaleType scaleType;
    public AlignType alignType;
}
