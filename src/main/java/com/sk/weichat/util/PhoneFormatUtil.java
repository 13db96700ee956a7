package com.sk.weichat.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Pattern;

/**
 * Phone numbers for display and checking, and colouring a word inside a text.
 */
public class PhoneFormatUtil {
    /** Mainland mobile numbers: 11 digits starting with 1 and a second digit from 3 to 9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private PhoneFormatUtil() {
    }

    /** "13800000000" → "138 0000 0000"; other lengths are returned as they are. */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replace(" ", "");
        if (digits.length() != 11) {
            return phone;
        }
        return digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7);
    }

    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    /**
     * The text with every occurrence of {@code key} in the given colour; an empty key or one that
     * does not occur leaves the text plain.
     */
    public static CharSequence highlightText(int color, String text, String key) {
        if (text == null) {
            return "";
        }
        SpannableString result = new SpannableString(text);
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + key.length())) {
            result.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
