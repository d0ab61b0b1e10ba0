/*
 * Serializable ordering of sport modes, stored as an array of items that each pair a type with an
 * index.
 */
package com.solmeza.multi.entity;

import java.io.Serializable;

public class SportModeSort implements Serializable {
    public SportModeSortItem[] items;

    public static class SportModeSortItem implements Serializable {
        public int type;
        public int index;
    }
}
