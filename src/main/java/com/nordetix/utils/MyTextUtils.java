package com.nordetix.utils;

import java.util.Collection;

/**
 * Emptiness checks that treat null as empty.
 */
public class MyTextUtils {

    public static boolean isEmpty(CharSequence str) {
        // A string of only spaces is not empty here.
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
