/*
 * Wraps one emoji, given as Unicode code points plus a grouping of them into rows, together with
 * its drawable resource id. The constructor stores the arrays by reference, derives the counts
 * from their lengths, then calls toUnicode, which fills strValue and codePointStr. Every field is
 * public, so the derived values stay as computed even if the arrays are later replaced.
 */
package com.sellelor.base.emoji;

public class Emoji {
    public String strValue; //Emoji表情字符
    /**
     * Example: {0x263a} gives "263a", and {0x31, 0x20e3} gives "0031_20e3"; the hex is lowercase
     * because Integer.toHexString produces lowercase.
     */
    public String codePointStr;//经过将codePoint按为一组为单位,
    //每组4个字符，每组间用"_"分隔而成的字符串
    public int[] codePoints;//Emoji表情对应的unicode code point值的数组
    /**
     * Set once from codePoints.length in the constructor and not kept in step afterwards.
     */
    public int codePointCount;
    /**
     * Number of rows in codePointMatrix.
     */
    public int codePointTypeCount;
    public int maxCodePointCount;//组成该Emoji表情的code point中的数量最多的组的个数
    public int[][] codePointMatrix;//将codePoints按照每个code point所在的位置，分组组合成的多个
    //二维矩阵，矩阵个数为组成该emoji表情的字符种类数
    public int resId; //Emoji表情对应的资源id值

    /**
     * Neither array may be null, and no row of codePointMatrix may be null, because their lengths
     * are read here; toUnicode must run last because it reads codePoints.
     */
    public Emoji(int[] codePoints, int resId, int[][] codePointMatrix) {
        super();
        this.codePoints = codePoints;
        this.codePointCount = codePoints.length;
        this.codePointTypeCount = codePointMatrix.length;
        this.maxCodePointCount = getMaxCodePointCount(codePointMatrix);
        this.codePointMatrix = codePointMatrix;
        this.resId = resId;
        toUnicode();
    }

    /**
     * 将codePoints转变为对应的Emoji字符
     */
    private void toUnicode() {
        StringBuilder emojiSb = new StringBuilder();
        StringBuilder codePointSb = new StringBuilder();
        int emojiCodePointLen = codePoints.length;
        for (int i = 0; i < emojiCodePointLen; i++)
        {
            int codePoint = codePoints[i];
            // Character.toChars returns a surrogate pair for code points above 0xFFFF and one char
            // otherwise, and throws IllegalArgumentException for an invalid code point.
            emojiSb.append(new String(Character.toChars(codePoint)));
            codePointSb.append(getCodePointStr(codePoint));
            // The separator is written only between entries, so the key never ends with "_".
            if (i < emojiCodePointLen - 1)
            {
                codePointSb.append("_");
            }
        }
        strValue = emojiSb.toString();
        codePointStr = codePointSb.toString();
    }

    /**
     * 获取每个code point的十六进制字符串，不足4位时前面补0
     */
    private String getCodePointStr(int codePoint) {
        // Example: 0xa9 gives "a9", which is padded to "00a9", while 0x1f604 gives "1f604" and
        // keeps all five digits.
        String codePointStr = Integer.toHexString(codePoint);
        int strSize = codePointStr.length();
        if (strSize < 4) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4 - strSize; i++) {
                sb.append("0");
            }
            return sb.toString() + codePointStr;
        } else {
            return codePointStr;
        }
    }

    /**
     * @param codePointMatrix
     *            using multiple arrays to store Emoji's codePoints
     * @return the length of the longest array in codePointMatrix
     */
    private int getMaxCodePointCount(int[][] codePointMatrix) {
        // An empty matrix yields 0.
        int maxCount = 0;
        int arrCount = codePointMatrix.length;
        for (int i = 0; i < arrCount; i++) {
            maxCount = Math.max(maxCount, codePointMatrix[i].length);
        }
        return maxCount;
    }
}
