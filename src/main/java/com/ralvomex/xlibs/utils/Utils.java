/*
 * Reports whether a collection is null or holds no elements.
 */
package com.ralvomex.xlibs.utils;

import java.util.Collection;

/**
 * Small checks.
 */
public class Utils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
