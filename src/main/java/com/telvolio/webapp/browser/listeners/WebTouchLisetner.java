/*
 * Vertical drag distance from the touch-down point, with isCancel marking the lift.
 */
package com.telvolio.webapp.browser.listeners;

/**
 * 网页上下拖动的距离, isCancel 为手指抬起或取消
 */
public interface WebTouchLisetner {
    void onTouchMoveWithCancel(float dy, boolean isCancel);
}
