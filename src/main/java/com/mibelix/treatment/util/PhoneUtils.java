/*
 * Checks text against the MOBILE pattern.
 */
package com.mibelix.treatment.util;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public class PhoneUtils {
    /**
     * 11 digits: 1, then 3-9, then nine more digits.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(CharSequence phone) {
        // Null gives false, and matches needs the whole text to fit, so spaces around the number
        // make it fail; trim input before the call.
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
