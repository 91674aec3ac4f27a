package com.zenrera.soda.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * String helpers for server values sent as text.
 */
public class StringUtils {

    /**
     * Server flags come as strings: "true" (any case) and "1" are true, anything else, null
     * included, is false.
     */
    public static boolean booleanValue(String value) {
        // "TRUE" and "True" are true, while "yes" and "1.0" are false.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * Throws NumberFormatException when the value is null or not an integer.
     */
    public static int parseInt(String value) {
        return Integer.parseInt(value);
    }

    /**
     * Throws NumberFormatException when the value is not a number, NullPointerException when null.
     */
    public static float parseFloat(String value) {
        return Float.parseFloat(value);
    }

    /**
     * Compares two values as integers; a value that is not an integer sorts after all integers.
     */
    public static int compareAsInteger(String first, String second) {
        // "2" sorts before "10", unlike text order. "abc" and null tie after both.
        return Integer.compare(integerOrMax(first), integerOrMax(second));
    }

    private static int integerOrMax(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // A real value of Integer.MAX_VALUE therefore ties with non-integers.
            return Integer.MAX_VALUE;
        }
    }

    public static boolean isValidEmail(String email) {
        // A null or empty value is never a valid address.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True for an http or https URL with a host, so a data: URI or Base64 text is not a URL.
     */
    public static boolean isValidURL(String url) {
        return URLUtil.isNetworkUrl(url) && !TextUtils.isEmpty(Uri.parse(url).getHost());
    }

    /**
     * Encodes the value for use in a URL query, in UTF-8.
     */
    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }
}
