/*
 * Static list helpers: a bounded append that drops the head once the list passes the limit, and
 * mean and maximum of Double lists.
 */
package com.brarivik.s_ecg_module.utils;

import java.util.ArrayList;
import java.util.Collections;

public class ArrayUtils<T> {

    public static <T> void addToLast(ArrayList<T> arrayList, T item,  int maxs) {
        arrayList.add(item);
        if (arrayList.size() > maxs) {
            arrayList.remove(0);
        }
    }

    public static double getMean(ArrayList<Double> arrayList) {
        double sum = 0;
        for (double a : arrayList) {
            sum += a;
        }
        // An empty list yields NaN (0.0 / 0.0).
        return sum / (double) arrayList.size();
    }

    static double getMax(ArrayList<Double> arrayList) {
        return Collections.max(arrayList);
    }
}
