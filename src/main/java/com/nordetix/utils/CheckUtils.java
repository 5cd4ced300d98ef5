package com.nordetix.utils;

/**
 * Input checks.
 */
public class CheckUtils {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean checkPhoneNum(String phone) {
        // matches() needs the whole string, so a leading +86 or any space fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
