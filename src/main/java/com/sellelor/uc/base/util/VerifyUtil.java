package com.sellelor.uc.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.sellelor.uc.thrift.PwdComplexType;

import org.json.JSONArray;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 数据校验工具：空判断、邮箱、电话、密码等格式校验
 */
public class VerifyUtil {
    /** 校验通过 */
    public static final int VERIFY_OK = 0;
    /** 账号为空 */
    public static final int ACCOUNT_EMPTY = 3001;
    /** 账号过长 */
    public static final int ACCOUNT_TOO_LONG = 3004;
    /** 账号格式错误 */
    public static final int ACCOUNT_PATTERN_ERROR = 3005;
    /** 密码为空 */
    public static final int PASSWORD_EMPTY = 3020;
    /** 密码格式错误 */
    public static final int PASSWORD_PATTERN_ERROR = 2021;

    private static final int ACCOUNT_MAX_LENGTH = 128;
    private static final int PASSWORD_MAX_LENGTH = 32;

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+$");
    private static final Pattern CHINESE_MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern TELEPHONE = Pattern.compile("^\\+?[0-9][0-9\\-]{2,19}$");
    private static final Pattern NUMBER = Pattern.compile("^[0-9]+$");
    private static final Pattern LINK = Pattern.compile(
            "((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)*(:\\d+)?([/?#][^\\s]*)?", Pattern.CASE_INSENSITIVE);

    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(JSONArray value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNullOrEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(SparseArray<?> value) {
        return value == null || value.size() == 0;
    }

    public static boolean isNullOrEmpty(Object[] value) {
        return value == null || value.length == 0;
    }

    public static boolean isNullOrEmpty(int[] value) {
        return value == null || value.length == 0;
    }

    public static boolean isNullOrEmpty(long[] value) {
        return value == null || value.length == 0;
    }

    public static boolean isNullOrEmpty(byte[] value) {
        return value == null || value.length == 0;
    }

    /**
     * 字符串为null、空串、空白或"null"时为true
     */
    public static boolean isNull(String value) {
        return value == null || value.trim().length() == 0 || "null".equalsIgnoreCase(value.trim());
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * @return 0：合法；3001：为空；3004：过长；3005：格式错误
     */
    public static int isEmailValid(Context context, String email) {
        if (email == null || email.trim().length() == 0) {
            return ACCOUNT_EMPTY;
        }
        if (email.trim().length() > ACCOUNT_MAX_LENGTH) {
            return ACCOUNT_TOO_LONG;
        }
        return isEmailValid(email) ? VERIFY_OK : ACCOUNT_PATTERN_ERROR;
    }

    /**
     * @return 0：合法；3020：为空；2021：格式错误（过长或含空白）
     */
    public static int isPasswordValid(Context context, String password) {
        if (password == null || password.length() == 0) {
            return PASSWORD_EMPTY;
        }
        if (password.length() > PASSWORD_MAX_LENGTH || password.matches(".*\\s.*")) {
            return PASSWORD_PATTERN_ERROR;
        }
        return VERIFY_OK;
    }

    /**
     * 密码是否满足复杂度规则：type_1 字母加数字，type_2 字母、数字加符号，type_3 大小写字母、数字加符号
     */
    public static boolean isPasswordComplexValid(String password, PwdComplexType type) {
        if (password == null || type == null) {
            return false;
        }
        boolean letter = password.matches(".*[a-zA-Z].*");
        boolean digit = password.matches(".*[0-9].*");
        boolean symbol = password.matches(".*[^a-zA-Z0-9].*");
        boolean upper = password.matches(".*[A-Z].*");
        boolean lower = password.matches(".*[a-z].*");
        switch (type) {
            case type_1:
                return letter && digit;
            case type_2:
                return letter && digit && symbol;
            case type_3:
                return upper && lower && digit && symbol;
            default:
                return true;
        }
    }

    public static boolean isChineseTelephone(String number) {
        return number != null && CHINESE_MOBILE.matcher(number.trim()).matches();
    }

    public static boolean isTelephoneNumber(String number) {
        return number != null && TELEPHONE.matcher(number.trim()).matches();
    }

    public static boolean isNumber(String value) {
        return value != null && NUMBER.matcher(value).matches();
    }

    /**
     * 文本中是否含有网址
     */
    public static boolean isLinkText(String text) {
        return text != null && LINK.matcher(text).find();
    }
}
