/*
 * Orders strings by natural compareTo order, except that "@" sorts before and "#" after all
 * others; equal strings give 0, and both arguments must be non-null.
 */
package com.dallavan.hcn.pub.view.sort;

import java.util.Comparator;

public class PinyinComparator implements Comparator<String> {

    public PinyinComparator() {
    }

    public int compare(String o1, String o2) {

        if (o1.equals(o2)) {
            return 0;
        } else if (o1.equals("@")
                || o2.equals("#")) {
            return -1;
        } else if (o1.equals("#")
                || o2.equals("@")) {
            return 1;
        } else {
            return o1.compareTo(o2);
        }
    }
}
