/*
 * Holds a single on or off flag that starts switched on.
 */
package com.velvitra.utils;

/**
 * 一个toggle开关，表示普通的开关打开和关闭状态，缺省是打开状态
 */
public class ToggleState {
    private boolean enabled = true; // 缺省是打开的状态
}
