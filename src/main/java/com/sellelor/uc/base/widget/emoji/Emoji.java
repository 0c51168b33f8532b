/*
 * Holds one emoji: its code points, a drawable resource id and a matrix of code point sequences.
 * The constructor derives the maximum row length of the matrix and then builds two strings from
 * the code points: the emoji text itself and a key of hex codes joined by underscores.
 */
package com.sellelor.uc.base.widget.emoji;

/**
 * Emoji
 */
public class Emoji {
    public String strValue;
    public int[] codePoints;
    public int codePointCount;
    public int maxCodePointCount;
    public int codePointTypeCount;
    public String codePointStr;
    public int[][] codePointMatrix;
    public int resId;

    public Emoji(int[] codePoints, int resId, int[][] matrix) {
        this.codePoints = codePoints;
        this.codePointCount = codePoints.length;
        this.codePointTypeCount = matrix.length;
        // The longest row of the matrix, counted in elements; an empty matrix gives 0.
        this.maxCodePointCount = getMaxCodePointCount(matrix);
        this.codePointMatrix = matrix;
        this.resId = resId;

        // Must run after codePoints is assigned, because it reads that array to fill strValue and
        // codePointStr.
        toUnicode();
    }

    private void toUnicode() {
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        int len = this.codePoints.length;
        for (int i = 0; i < len; i++) {
            int codePoint = this.codePoints[i];
            sb.append(new String(Character.toChars(codePoint)));
            sb2.append(getCodePointStr(codePoint));
            // Underscores go only between codes, so {0x1f600, 0x263a} gives "1f600_263a".
            if (i < len - 1) {
                sb2.append("_");
            }
        }

        this.strValue = sb.toString();
        this.codePointStr = sb2.toString();
    }

    /**
     * Lowercase hex, left-padded with zeros to at least four digits: 0x23 gives "0023", while
     * 0x1f600 stays "1f600".
     */
    private String getCodePointStr(int codePoint) {
        String str = Integer.toHexString(codePoint);
        int strLen = str.length();
        if (strLen < 4) {
            StringBuilder sb1 = new StringBuilder();
            for (int i = 0; i < 4 - strLen; i++) {
                sb1.append("0");
            }
            str = sb1.toString() + str;
        }

        return str;
    }

    private int getMaxCodePointCount(int[][] matrix) {
        int max = 0;
        for (int[] array : matrix) {
            int len = array.length;
            max = Math.max(max, len);
        }

        return max;
    }
}
