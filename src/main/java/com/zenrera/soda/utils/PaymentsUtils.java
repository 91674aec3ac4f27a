/*
 * Checks card number, CVC and expiry strings against whole-string regular expressions, and checks
 * that a payments provider has the merchant id that its type needs.
 */
package com.zenrera.soda.utils;

import android.text.TextUtils;

import com.zenrera.soda.data.model.payments.PaymentsProviderInfo;

import java.util.regex.Pattern;

public class PaymentsUtils {
    /**
     * Spaces are stripped first, then the number must start with 1 to 9 and have 12 to 19 digits,
     * so 4111 1111 1111 1111 (16 digits) passes and a number starting with 0 fails.
     */
    public static boolean isValidCreditCardNumber(String value) {
        value = value.replace(" ", "");
        Pattern pattern = Pattern.compile("^[1-9][0-9]{11,18}$");
        return pattern.matcher(value).matches();
    }

    public static boolean isValidCVC(String value) {
        Pattern pattern = Pattern.compile("^[0-9]{3,4}$");
        return pattern.matcher(value).matches();
    }

    public static boolean isValidExpiry(String value) {
        // The month must be two digits from 01 to 12, so 01/25 passes and 1/25 fails.
        Pattern pattern = Pattern.compile("(0[1-9]|10|11|12)/[0-9]{2}$");
        return pattern.matcher(value).matches();
    }

    public static boolean isPaymentProviderValid(PaymentsProviderInfo paymentsProviderInfo) {
        return !(paymentsProviderInfo.type.equals("bambora") && TextUtils.isEmpty(paymentsProviderInfo.merchant_id));
    }
}
