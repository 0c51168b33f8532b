package com.cydelix.tangmeeting.util;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.regex.Pattern;

public class VerifyUtil {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern USER_NAME = Pattern.compile("^[^%&\"'\\\\<>]{1,32}$");

    /** 1 to 32 characters, none of % & " ' \ < >. */
    public static boolean isVaildUserName(String name) {
        return name != null && USER_NAME.matcher(name.trim()).matches() && !name.trim().isEmpty();
    }

    /** 0 for a valid address, 1 otherwise. */
    public static int isEmailValid(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches() ? 0 : 1;
    }

    /** 0 for a valid number of China, or of the country a leading + names; 1 otherwise. */
    public static int isPhoneNumValid(Context context, String number) {
        if (number == null || number.trim().isEmpty()) {
            return 1;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber parsed = util.parse(number.trim(), "CN");
            return util.isValidNumber(parsed) ? 0 : 1;
        } catch (NumberParseException e) {
            return 1;
        }
    }
}
