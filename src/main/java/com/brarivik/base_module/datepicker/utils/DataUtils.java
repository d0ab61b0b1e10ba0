/*
 * Utility holding one static helper that reshapes a flat string array into a row-by-column grid,
 * filled row by row.
 */
package com.brarivik.base_module.datepicker.utils;

public final class DataUtils {

    /**
     * 数组转换
     */
    public static String[][] arraysConvert(String[] sources, int row, int column) {
        String[][] temps = new String[row][column];
        for (int i = 0; i < temps.length; i++) {
            temps[i] = new String[column];
            // Row i copies sources[i*column] through sources[i*column+column-1]. For example, row
            // 2 and column 3 take indices 0-2 and then 3-5. A source shorter than row*column
            // throws ArrayIndexOutOfBoundsException.
            System.arraycopy(sources, i * column, temps[i], 0, column);
        }
        return temps;
    }

}
