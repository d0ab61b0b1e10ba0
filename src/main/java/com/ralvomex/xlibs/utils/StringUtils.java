package com.ralvomex.xlibs.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Emptiness checks and URL query parsing.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Splits a query such as "id=12&type=a" into its names and values; a name without "="
     * maps to "".
     */
    public static Map<String, String> parseUrlParams(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (isEmpty(query)) {
            return params;
        }
        // Empty pieces from "&&" or an edge "&" are skipped. Values are not URL-decoded, and a
        // repeated name keeps its last value.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                // Only the first "=" splits, so "a=b=c" maps a to "b=c".
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }
}
