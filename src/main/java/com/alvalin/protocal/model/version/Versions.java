/*
 * Keeps version strings; from replaces the whole list with the given list's elements, in order.
 */
package com.alvalin.protocal.model.version;

import java.util.ArrayList;
import java.util.List;

/**
 * The version strings the watch reports.
 */
public class Versions {
    private final List<String> versions = new ArrayList<>();

    public void from(List<String> list) {
        versions.clear();
        versions.addAll(list);
    }
}
