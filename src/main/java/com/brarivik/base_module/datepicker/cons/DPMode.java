/*
 * Three date modes, SINGLE, MULTIPLE and NONE; the constants carry no fields or behaviour of their
 * own.
 */
package com.brarivik.base_module.datepicker.cons;

/**
 * 日期模式
 */
public enum DPMode {
    SINGLE,
    MULTIPLE,
    NONE,
}
