/*
 * Immutable event carrying a single integer value.
 */
package com.telvolio.webapp.modes;

/**
 * 首页加载后发出的检查更新事件
 */
public class CheckUpdate {

    private int value;

    public CheckUpdate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
