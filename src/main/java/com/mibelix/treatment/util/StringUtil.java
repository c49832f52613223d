/*
 * Checks whether a string is an absolute web URL by requiring both Android URL checks, the http(s)
 * prefix test and the full-pattern match, to pass.
 */
package com.mibelix.treatment.util;

import android.util.Patterns;
import android.webkit.URLUtil;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * True for an absolute http(s) URL, e.g. "http://www.backend.example/head/1.jpg"; false for a
     * server-relative path such as "/head/1.jpg".
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}
