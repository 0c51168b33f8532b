/*
 * Turns the first character of a string into a single lowercase index letter. A CJK ideograph goes
 * through pinyin4j and yields the first letter of its toneless pinyin. A Latin letter is
 * lowercased, and any other character becomes '|'. getChineseInitial trims the string and takes
 * its first char, then hands that char to chineseToPinyinInitial.
 */
package com.FenteFen.RemoteControllerModel.RCCommonBase;

import com.ZalneTia.LogCatAdapter.CLogCatAdapter;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Description: chinese encode transform
 */
public class CChineseUtil {
    private static final String TAG = "CChineseUtil";

    /**
     * Get the pinyin initial of the first character of a string
     */
    public static final Character getChineseInitial(String str) {
        if (str == null || str.length() <= 0) {
            return null;
        }

        // Trimming first skips leading spaces, so "  abc" yields 'a'. A string of only whitespace
        // returns null, the same as an empty one.
        str = str.trim();
        if (str == null || str.length() <= 0) {
            return null;
        }

        char[] arrChar = str.toCharArray();
        if(arrChar == null || arrChar.length <= 0) {
            return null;
        }

        return new Character(chineseToPinyinInitial(arrChar[0]));
    }

    /**
     * Get first letter of chinese word
     * Note: latin letters are lowercased, anything else yields '|'
     */
    public static final char chineseToPinyinInitial(char c) {
        // The range U+4E00..U+9FA5 covers the basic CJK Unified Ideographs block. Han characters
        // outside it take the Latin check and end as '|'.
        if (String.valueOf(c).matches("[\\u4E00-\\u9FA5]+")) {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            // Lowercase, no tone marks and ü written as v mean each reading starts with a plain
            // lowercase ASCII letter.
            format.setVCharType(HanyuPinyinVCharType.WITH_V);

            String[] result = null;
            try {
                // A character with several readings returns several strings, and the loop takes
                // the first non-empty one. If result is null or all entries are empty, control
                // falls through to '|'.
                result = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (result != null) {
                    for (int i = 0; i < result.length; ++i) {
                        if (result[i].toLowerCase().length() > 0) {
                            return result[i].charAt(0);
                        }
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                CLogCatAdapter.e(TAG, "CChineseUtil.chineseToPinyin: " + c + " change failed!");
            }
        } else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            return Character.toLowerCase(c);
        }

        return '|';
    }
}
