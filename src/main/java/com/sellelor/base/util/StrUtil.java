/*
 * Static string helpers that parse numbers with fallback defaults, build comma-separated lists for
 * SQL-style WHERE clauses, escape and unescape text for quoting, JSON and URLs, and convert
 * between collections and primitive arrays. The class holds no mutable state besides constants, so
 * its methods can be called in any order. The three number parsers log a failure and return the
 * caller's default instead of throwing. Every list-to-string builder returns an empty string for a
 * null input. Several other helpers dereference their argument with no null check and throw on
 * null.
 */
package com.sellelor.base.util;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具方法
 * 
 */
public class StrUtil {
    private static final String TAG = StrUtil.class.getSimpleName();
    
    public static boolean isEmpty(String s) {
        return (s == null || s.trim().equals(""));
    }
    
    /**
     * 获取token
     * @return
     */
    public static String getToken() {
        // 取秒级时间戳的低8位十进制数字（逆序）
        int i = 8;
        int time = (int) (System.currentTimeMillis() / 1000);
        StringBuilder sb = new StringBuilder();

        // Peels off the lowest decimal digit eight times, so the token is the low eight digits of
        // the seconds count in reverse. For 1234567890 it appends 0, 9, 8, 7, 6, 5, 4, 3, giving
        // "09876543". Once time reaches 0, every further digit appended is 0.
        while (i > 0) {
            sb.append(time % 10);
            time /= 10;
            i--;
        }
        return sb.toString();
    }
    
    /**
     * 格式化流量显示
     * 
     * @param rate
     * @return 格式化后字符
     */
    public static String getFormatRate(long rate) {
        String result = "";
        String rateStr = String.valueOf(rate);
        int end = rateStr.length();

        // Each block splits off the digits above a multiple-of-three boundary and appends them
        // with a comma, working down from 12 digits to 3. For 1234567 the 6-digit block adds "1,",
        // the 3-digit block adds "234," and the remaining "567" is appended last, giving
        // "1,234,567".
        if (end > 12) {
            result = rateStr.substring(0, end - 12) + ",";
            rateStr = rateStr.substring(end - 12);
            end = rateStr.length();
        }

        if (end > 9) {
            result += rateStr.substring(0, end - 9) + ",";
            rateStr = rateStr.substring(end - 9);
            end = rateStr.length();
        }

        if (end > 6) {
            result += rateStr.substring(0, end - 6) + ",";
            rateStr = rateStr.substring(end - 6);
            end = rateStr.length();
        }

        if (end > 3) {
            result += rateStr.substring(0, end - 3) + ",";
            rateStr = rateStr.substring(end - 3);
            end = rateStr.length();
        }

        result += rateStr;

        return result;
    }

    /**
     * Backslashes are doubled first, so the backslashes added later for quotes and newlines are
     * not doubled again. The text is wrapped in double quotes only if escaping changed it or it
     * contains a space or '#'. For example, a b comes back quoted, while abc is returned as is.
     */
    public static String escape(String s) {
        if (s == null) {
            return null;
        }
        String escaped = s;
        escaped = escaped.replace("\\", "\\\\");
        escaped = escaped.replace("\"", "\\\"");
        escaped = escaped.replace("\n", "\\n");

        return (s.equals(escaped) && s.indexOf(" ") < 0 && s.indexOf("#") < 0) ? s : '"' + escaped + '"';
    }

    /**
     * 描述：转化为汉字.转化网络传来的地址.
     * 
     * @param src the src
     * @return the string
     */
    public static String unescape(String src) {
        // Decodes %XX and %uXXXX hex escapes into single chars and copies plain text between them
        // unchanged; src must not be null. A '%' with too few following chars or non-hex digits is
        // kept as a literal '%', and scanning resumes right after it, so "100%" and "%zz" pass
        // through. Example: "a%2Fb" gives "a/b".
        StringBuffer tmp = new StringBuffer();
        tmp.ensureCapacity(src.length());
        int lastPos = 0, pos = 0;
        char ch;
        while (lastPos < src.length()) {
            pos = src.indexOf("%", lastPos);
            if (pos == lastPos) {
                try {
                    if (src.charAt(pos + 1) == 'u') {
                        ch = (char) Integer.parseInt(src.substring(pos + 2, pos + 6), 16);
                        tmp.append(ch);
                        lastPos = pos + 6;
                    } else {
                        ch = (char) Integer.parseInt(src.substring(pos + 1, pos + 3), 16);
                        tmp.append(ch);
                        lastPos = pos + 3;
                    }
                } catch (IndexOutOfBoundsException e) {
                    tmp.append('%');
                    lastPos = pos + 1;
                } catch (NumberFormatException e) {
                    tmp.append('%');
                    lastPos = pos + 1;
                }
            } else {
                if (pos == -1) {
                    tmp.append(src.substring(lastPos));
                    lastPos = src.length();
                } else {
                    tmp.append(src.substring(lastPos, pos));
                    lastPos = pos;
                }
            }
        }
        return tmp.toString();
    }

    /**
     * 将字符串解析为整型，如果结果为null则返回0
     * 
     * @param number 要转换的字符串
     * @return String中包含的整数，否则0
     */
    public static int stringToInt(String number) {
        return stringToInt(number, 0);
    }

    /**
     * 将字符串解析为整型
     * 
     * @param number 要转换的字符串
     * @param defaultValue
     * @return String中包含的整数，否则为defaultValue参数值
     */
    public static int stringToInt(String number, int defaultValue) {
        // Null becomes "" so that the regex check fails and the default is returned. Surrounding
        // spaces are trimmed first, so " 42 " parses as 42.
        number = (number == null) ? "" : number.trim();

        // The regex lets through only an optional minus followed by digits, so "1.5" or "12a"
        // return the default without an exception. Digit strings beyond int range, such as
        // "9999999999", still match, fail in parseInt, are logged, and also give the default.
        if (number.matches("[-]?\\d+")) {
            try {
                defaultValue = Integer.parseInt(number);
            } catch (NumberFormatException e) {
                Log.e(TAG, "stringToInt Error with Sring value = " + number);
            }
        }

        return defaultValue;
    }

    /**
     * 将字符串解析为长整型
     * 
     * @param number 要转换的字符串
     * @param defaultValue
     * @return String中包含的整数，否则为defaultValue参数值
     */
    public static long stringToLong(String number, long defaultValue) {
        number = (number == null) ? "" : number.trim();
        try {
            // Same rule as stringToInt: only an optional minus and digits are parsed, and
            // out-of-range values land in the catch and return the default.
            return number.matches("[-]?\\d+") ? Long.parseLong(number) : defaultValue;
        } catch (NumberFormatException e) {
            Log.e(TAG, "stringToLong Error with Sring value = " + number);
            return defaultValue;
        }
    }

    /**
     *  将字符串解析为float型
     * 
     * @param number
     * @param defaultValue
     * @return  float型number值
     */
    public static float stringToFloat(String number, float defaultValue) {
        number = (number == null) ? "" : number.trim();
        try {
            // Unlike the integer parsers there is no regex guard, so any form Float.parseFloat
            // accepts, such as "1e3" or "NaN", is parsed. Null or blank input throws inside the
            // try and keeps the default.
            defaultValue = Float.parseFloat(number);
        } catch (Exception e) {
            Log.w(TAG, "stringToFloat->exception:" + e.getMessage());
        }
        return defaultValue;
    }

    /**
     * 将列表数据转换为带分隔符(,)的字符串（常用于添加数据库语句的WHERE子句）
     * 
     * @return
     */
    public static <T> String listToStr(List<T> list) {
        if (list == null) {
            return "";
        }
        int size = list.size();
        StringBuilder sb = new StringBuilder();
        T t = null;
        for (int i = 0; i < size; ++i) {
            t = list.get(i);
            // Strings are wrapped in single quotes with inner quotes doubled; other values go
            // through String.valueOf. A list of "it's" and 7 gives 'it''s',7. A null element is
            // not a String instance, so it is written as null without quotes.
            sb.append((t instanceof String) ? String.format("'%s'", ((String) t).replace("'", "''")) : String.valueOf(t));
            if (i != size - 1) {
                // 添加分隔符
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     * 将整型数组转换为带分隔符(,)的字符串（常用于添加数据库语句的WHERE子句）
     * 
     * @return
     */
    public static String parseIntArrayToStr(int[] IntArray) {
        if (IntArray == null) {
            return "";
        }
        int len = IntArray.length;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            sb.append(IntArray[i]);
            if (i != len - 1) {
                // 添加分隔符
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     * 将字符串数组转换为带分隔符(,)的字符串（常用于添加数据库语句的WHERE子句）
     * 
     * @return
     */
    public static String stringArrayToStr(String[] stringArray) {
        if (stringArray == null) {
            return "";
        }
        int len = stringArray.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            sb.append("'");
            // String.valueOf turns a null element into 'null' inside quotes. Doubling inner single
            // quotes keeps each value a single SQL string literal.
            sb.append(String.valueOf(stringArray[i]).replace("'", "''"));
            sb.append("'");
            if (i != len - 1) {
                // 添加分隔符
                sb.append(',');
            }
        }
        return sb.toString();
    }
    
    /**
     * 将long型数组转换为带分隔符(,)的字符串（常用于添加数据库语句的WHERE子句）
     * 
     * @return longStr
     */
    public static String longArrayToStr(long[] LongArray) {
        if (LongArray == null) {
            return "";
        }
        int len = LongArray.length;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            sb.append(LongArray[i]);
            if (i != len - 1) {
                // 添加分隔符
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     * 将带分隔符(,)的字符串转换为long型数组
     * 
     * @return longIdArray
     */
    public static long[] strToLongArray(String str) {
        if (str == null) {
            return new long[0];
        }
        String[] strArray = str.split(",");
        long[] longArray = new long[strArray.length];
        long temp = 0;
        int count = 0;
        for (int i = 0; i < strArray.length; i++) {
            // Each piece goes through stringToLong with default 0, so blank pieces, non-numeric
            // pieces and a literal 0 are all treated alike and dropped. "1,x,0,3" yields {1, 3}.
            temp = stringToLong(strArray[i], 0l);
            if (0 != temp) {
                longArray[count] = temp;
                count++;
            }
        }
        // Trims the array to the number of slots actually filled, because dropped pieces leave
        // unused zero slots at the end.
        longArray = Arrays.copyOfRange(longArray, 0, count);
        return longArray;
    }

    /**
     * 将稀疏数组的key值转换为带分隔符(,)的字符串（常用于添加数据库语句的WHERE子句）
     * 
     * @return
     */
    public static String sparseArrayToStr(SparseArray array) {
        if (array == null) {
            return "";
        }
        int len = array.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            // keyAt walks keys in ascending order, so the output is sorted by key whatever the
            // insertion order was.
            sb.append(array.keyAt(i));
            if (i != len - 1) {
                // 添加分隔符
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     * 获取稀疏数组的key数组
     * 
     * @param array
     * @return
     */
    public static int[] getKeysFromSparseArray(SparseArray array) {
        // Unlike sparseArrayToStr there is no null check here, so a null array throws.
        int len = array.size();
        int[] keys = new int[len];
        for (int i = 0; i < len; ++i) {
            keys[i] = array.keyAt(i);
        }
        return keys;
    }
    
    /**
     * <p>Desc: 将string转化为utf-8格式的String </p>
     *
     * @param oriString
     * @return
     */
    public static String string2utf8String(final String oriString) {
        // getBytes uses the platform default charset, and the bytes are then read back as UTF-8,
        // so the result equals the input whenever the default charset is UTF-8.
        final byte[] oriData = oriString.getBytes();
        try {
            return new String(oriData, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "string2utf8String fialed'", e);
        }
        return oriString;
    }
    
    /**
     * 将电话字符串转换为long值(非数字字符如#*-等都会被过滤掉)
     * @param phoneStr 电话
     * @return long 类型的电话
     */
    public static long parsePhoneToLong(String phoneStr) {
        // 电话号码为空时，直接退出
        if (TextUtils.isEmpty(phoneStr)) {
            return 0;
        }
        int length = phoneStr.length();
        StringBuffer buffer = new StringBuffer();
        // Only digit chars are kept, so "12-34#5" becomes 12345.
        for (int i = 0; i < length; i++) {
            char ch = phoneStr.charAt(i);
            if (Character.isDigit(ch)) {
                buffer.append(ch);
            }
        }
        try {
            // Input with no digits leaves an empty buffer, and a digit string too large for a long
            // overflows; both make parseLong throw, and the method returns 0.
            return Long.parseLong(buffer.toString());
        } catch (NumberFormatException ex) {
            Log.w(TAG, "parsePhoneToLong->exception: %s", ex);
            return 0;
        }
    }
    
    /**
     * 将byte数组转换成16进制数字字符
     * 
     * @return String
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes into 0 to 255 before conversion, and one-digit
            // results get a leading zero. {10, -1} gives "[0A FF ]", with a space after every
            // byte, including the last; a null array throws.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase() + " ");
        }
        return "[" + sb.toString() + "]";
    }
    
    public static boolean isHtmlFormat(String content) {
        if (content == null) {
            return false;
        }
        content = content.trim();
        int len = content.trim().length();
        if (len < 2) {
            return false;
        }
        // Trimming first keeps leading or trailing whitespace from hiding the angle brackets. A
        // two-char "<>" already counts as HTML.
        return (content.charAt(0) == '<' && content.charAt(len - 1) == '>');
    }

    /**
     * 将字符对象中的json特殊字符进行转义
     * 
     * 
     * @param src
     * @return
     */
    public static String replaceJsonSpecialCharactor(String src) {
        if (src == null) {
            return src;
        }

        StringBuffer dest = new StringBuffer();
        int len = src.length();

        // 如果匹配上，转义后追加到dest
        for (int i = 0; i < len; i++) {
            char c = src.charAt(i);
            // Control chars, backslash and slash get JSON backslash escapes, while single and
            // double quotes become the HTML entities &apos; and &quot; instead. For example, a"b/c
            // becomes a&quot;b\/c.
            switch (c) {
            case '/':
                dest.append("\\/");
                break;
            case '\'':
                dest.append("&apos;");
                break;
            case '\"':
                dest.append("&quot;");
                break;
            case '\b':
                dest.append("\\b");
                break;
            case '\t':
                dest.append("\\t");
                break;
            case '\n':
                dest.append("\\n");
                break;
            case '\f':
                dest.append("\\f");
                break;
            case '\r':
                dest.append("\\r");
                break;
            case '\\':
                dest.append("\\\\");
                break;
            default:
                dest.append(c);
            }
        }

        return dest.toString();
    }

    
    /**
     * 截取字符串
     * 
     * @param str
     * @param start
     * @param len
     * @return
     */
    public static String subString(String str, int start,int len) {
        if(str==null)
            return null;
        int strLen=str.length();
        // Returns at most len chars from start, clipped at the end of the string: ("abcdef", 2, 3)
        // gives "cde" and ("abcdef", 4, 3) gives "ef". start must lie between 0 and the length, or
        // substring throws.
        if(strLen-start>len) {
            return str.substring(start,start+len);
        }
        return str.substring(start, strLen);
    }
    
    /**
     * 将文本进行URL编码<br>
     * 编码后会将“+”替换为“%20”
     * 
     * @param text 要被编码的文本信息
     * @return 编码后的文本
     */
    public static String urlEncode(String text) {
        if (text == null) {
            return text;
        }

        // The one-argument URLEncoder.encode uses the platform default charset and writes spaces
        // as "+", while a literal plus is already written as "%2B". The replace therefore affects
        // only spaces: "a b+c" becomes "a%20b%2Bc".
        String result = URLEncoder.encode(text);
        result = result.replace("+", "%20");

        return result;
    }

    /**
     * 将进行解码的字符串还原为其原始状态<br>
     * 
     * 如果含有“+”，系统的URLDecoder得不到正常的请求还原结果，所以需要自己手动进行替换
     * 
     * @param encodedText 已经被编码过的字符串
     * @return 解码后原始字符串
     */
    public static String urlDecode(String encodedText) {
        if (TextUtils.isEmpty(encodedText)) {
            return encodedText;
        }

        String result = encodedText;
        try {
            if (result.contains("+")) {
                // URLDecoder turns "+" into a space, so each plus is first replaced by
                // urlEncode("+"), which is "%2B" and decodes back to a plus. "a+b%20c" becomes
                // "a+b c".
                result = URLDecoder.decode(result.replace("+", urlEncode("+")));
            } else {
                result = URLDecoder.decode(result);
            }
        }
        catch (IllegalArgumentException e) {
            // Malformed escapes, such as a trailing "%", make decode throw before result is
            // reassigned, so the undecoded input is returned.
            Log.e(TAG, e.toString());
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return result;
    }

    /**
     * 得到拼音所在的组，如果是字母则是本身，否则为#
     * 
     * @param fullName
     * @return
     */
    public static String getPinYinGroup(String fullName) {
        if (TextUtils.isEmpty(fullName)) {
            return "#";
        }
        // Only the first char is uppercased and tested, so "apple" maps to "A", while a leading
        // digit, symbol or non-Latin char maps to "#".
        String firstWord = fullName.substring(0, 1).toUpperCase();
        if (firstWord.matches("[A-Z]")) {
            return firstWord;
        }
        return "#";
    }
    
    /**
     * 判断是否是汉字
     * @param str
     * @return
     */
    public static boolean isChinese(String str)
    {
      String regEx = "[\\u4e00-\\u9fa5]+" ;
      Pattern pattern = Pattern.compile(regEx);
      Matcher matcher = pattern.matcher(str);
 
      // find succeeds if any single char falls in the U+4E00 to U+9FA5 range, so mostly Latin text
      // containing one such char returns true. A null str throws.
      return matcher.find();
    }
    
    /**
     * 判断字符串是否为合法的 网络URL 地址
     * 
     * @param url
     * @return
     */
    public static boolean isValidNetUrl(String url) {
        if (url == null){
            return false;
        }
        return URLUtil.isNetworkUrl(url);
    }
    
    public static int[] arrayList2IntArray(List<Integer> list) {
        int [] array = new int[list.size()];
        for(int i = 0 ;i<list.size();i++){
            // A null element throws when it is unboxed.
            array[i] = list.get(i).intValue();
        }
        return array;
    }

    /**
     * 判断两个字符串是否相等
     * @param a
     * @param b
     */
    public static boolean equal(String a, String b) {
        // Two nulls are equal and one null is not; a non-null a with a null b falls through to
        // equals, which returns false.
        if (a == null && b == null) {
            return true;
        }
        if (a == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * 将map转换为String形式
     * @param map
     * @return 转换后的字符串
     */
    public static String collectionToString(Map map) {
        if(map == null) {
            return null;
        }
        Iterator iterator = map.keySet().iterator();
        StringBuilder sb  = new StringBuilder();
        while (iterator.hasNext()) {
            Object k = iterator.next();
            // Each entry is written as key=value followed by a comma, so {a=1} gives "a=1," and an
            // empty map gives "". Order follows the map's key iteration.
            sb.append(k).append('=').append(map.get(k)).append(',');
        }
        return sb.toString();
    }
    
    /**
     * 正则表达式，格式如下:@名字 s, 这之间用空格隔开
     */
    public static final String AT_USER_PATTERN_KEY = "\\@\\S+\\s{1}";
    public static List<String> regexAtUserStringList(String str) {
        if (isEmpty(str)){
            return null;
        }
    
        Pattern pattern = Pattern.compile(AT_USER_PATTERN_KEY);
        Matcher matcher = pattern.matcher(str);  
        List<String> atList= new ArrayList<String>();
        while(matcher.find()) {
                    String found = matcher.group();  
                    atList.add(found.substring(1, found.length() - 1));
        }      

        return atList;
    }
    
    /**
     * <p>Desc: 集合转换为 long 型数组 </p>
     *
     * @param longList
     * @return
     */
    public static long[] collectionsToLongArray(Collection<Long> longList) {
        int i = 0;
        long[] longArray = new long[longList.size()];
        for(Long longValue : longList) {
            // Null elements become 0, so the array length always equals the collection size.
            longArray[i++] = longValue != null ? longValue.longValue() : 0L;
        }
        
        return longArray;
    }
    
    public static String uncapitalize(String str) {
        // str must be non-empty, because charAt(0) throws otherwise. A first char that is not
        // lowercase, such as a digit, still takes the rebuild path, where toLowerCase leaves it
        // unchanged.
        if (Character.isLowerCase(str.charAt(0))) {
          return str;
        } else {
          return (new StringBuilder()).append(Character.toLowerCase(str.charAt(0))).append(str.substring(1)).toString();
        }
    }
      
    public static String capitalize(String str) {
        // Same rule as uncapitalize: str must be non-empty, and only the first char can change.
        if (Character.isUpperCase(str.charAt(0))) {
          return str;
        } else {
          return (new StringBuilder()).append(Character.toUpperCase(str.charAt(0))).append(str.substring(1)).toString();
        }
    }
}
