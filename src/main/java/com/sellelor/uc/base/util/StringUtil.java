package com.sellelor.uc.base.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.SparseArray;

import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import org.json.JSONArray;

import java.security.MessageDigest;
import java.util.List;

/**
 * 字符串工具：转换、编码、拼音等；通用部分交给基础库的 StrUtil / TxtUtil
 */
public class StringUtil {
    private static final String CONTACTER_URL = "gnet://com.sellelor.uc/contacter/";

    public static boolean isEmpty(String s) {
        return StrUtil.isEmpty(s);
    }

    public static boolean equal(String a, String b) {
        return StrUtil.equal(a, b);
    }

    public static boolean isChinese(String s) {
        return StrUtil.isChinese(s);
    }

    public static boolean isHtmlFormat(String content) {
        return StrUtil.isHtmlFormat(content);
    }

    public static boolean isValidNetUrl(String url) {
        return StrUtil.isValidNetUrl(url);
    }

    public static String urlEncode(String text) {
        return StrUtil.urlEncode(text);
    }

    public static String urlDecode(String text) {
        return StrUtil.urlDecode(text);
    }

    public static String getPinYinGroup(String fullPinyin) {
        return StrUtil.getPinYinGroup(fullPinyin);
    }

    public static String bytesToHexString(byte[] bytes) {
        return StrUtil.bytesToHexString(bytes);
    }

    public static long parsePhoneToLong(String phone) {
        return StrUtil.parsePhoneToLong(phone);
    }

    public static List<String> regexAtUserStringList(String text) {
        return StrUtil.regexAtUserStringList(text);
    }

    public static int[] arrayList2IntArray(List<Integer> list) {
        return StrUtil.arrayList2IntArray(list);
    }

    public static int[] getKeysFromSparseArray(SparseArray array) {
        return StrUtil.getKeysFromSparseArray(array);
    }

    public static String parseIntArrayToStr(int[] array) {
        return StrUtil.parseIntArrayToStr(array);
    }

    public static String parseLongArrayToStr(long[] array) {
        return StrUtil.longArrayToStr(array);
    }

    public static String parseStringArrayToStr(String[] array) {
        return StrUtil.stringArrayToStr(array);
    }

    public static int parseStringToInt(String s) {
        return StrUtil.stringToInt(s);
    }

    public static int parseStringToInt(String s, int defaultValue) {
        return StrUtil.stringToInt(s, defaultValue);
    }

    public static long parseStringToLong(String s, long defaultValue) {
        return StrUtil.stringToLong(s, defaultValue);
    }

    public static float parseStringToFloat(String s, float defaultValue) {
        return StrUtil.stringToFloat(s, defaultValue);
    }

    public static String getFileLength(long size) {
        return TxtUtil.getFileLength(size);
    }

    public static String getFileLength(long size, int scale) {
        return TxtUtil.getFileLength(size, scale);
    }

    /**
     * 列表元素以separator连接，null或空列表返回空串
     */
    public static String parseListToStr(List<?> list, String separator) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        return TextUtils.join(separator, list);
    }

    public static JSONArray parseIntArrayToJsonArray(int[] array) {
        JSONArray json = new JSONArray();
        if (array != null) {
            for (int i : array) {
                json.put(i);
            }
        }
        return json;
    }

    public static int[] parseJsonArrayToIntArray(JSONArray array) {
        if (array == null) {
            return new int[0];
        }
        int[] result = new int[array.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = array.optInt(i);
        }
        return result;
    }

    /**
     * JSON数组的元素以逗号连接
     */
    public static String parseJsonIntArrayToStr(JSONArray array) {
        if (array == null || array.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(array.opt(i));
        }
        return sb.toString();
    }

    /**
     * 汉字转拼音（小写、不带声调），firstLetterOnly为true时只取每个字的首字母；非汉字原样保留
     */
    public static String chinese2py(String text, boolean firstLetterOnly) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] py = null;
            try {
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                py = null;
            }
            if (py != null && py.length > 0) {
                sb.append(firstLetterOnly ? py[0].substring(0, 1) : py[0]);
            } else {
                sb.append(firstLetterOnly ? String.valueOf(c) : String.valueOf(c).toLowerCase());
            }
        }
        return sb.toString();
    }

    /**
     * 文本中的联系人名称变为可点击的链接，指向该联系人的名片
     */
    public static SpannableString createContacterSpannable(String text, SparseArray<String> nickArray) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (text == null || nickArray == null) {
            return span;
        }
        for (int i = 0; i < nickArray.size(); i++) {
            String nick = nickArray.valueAt(i);
            if (TextUtils.isEmpty(nick)) {
                continue;
            }
            int start = text.indexOf(nick);
            while (start >= 0) {
                span.setSpan(new URLSpan(CONTACTER_URL + nickArray.keyAt(i)), start, start + nick.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(nick, start + nick.length());
            }
        }
        return span;
    }

    /**
     * 摘要签名：algorithm为"SHA1"、"MD5"等，结果为小写十六进制；失败返回空串
     */
    public static String getSignature(String text, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
