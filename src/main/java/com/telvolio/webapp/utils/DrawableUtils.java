/*
 * Builds state-dependent backgrounds, text colors and icons for bottom-menu items, where selected
 * and pressed both show the selected look. Each builder adds its states in the same order
 * (selected, pressed, then the empty catch-all) because a StateListDrawable or ColorStateList uses
 * the first entry that matches the view's current state. Icons are looked up by name through
 * ResourceUtils.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 底部菜单的选中/普通状态选择器
 */
public class DrawableUtils {

    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
    /**
     * An empty state set matches every state, so it must come last or it would hide the selected
     * and pressed entries.
     */
    private static final int[] STATE_NORMAL = {};

    public static Drawable createBackgroundSelector(int normalColor, int selectedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(STATE_SELECTED, new ColorDrawable(selectedColor));
        drawable.addState(STATE_PRESSED, new ColorDrawable(selectedColor));
        drawable.addState(STATE_NORMAL, new ColorDrawable(normalColor));
        return drawable;
    }

    public static ColorStateList createTextColorSelector(int normalColor, int selectedColor) {
        int[][] states = {STATE_SELECTED, STATE_PRESSED, STATE_NORMAL};
        int[] colors = {selectedColor, selectedColor, normalColor};
        return new ColorStateList(states, colors);
    }

    /**
     * 图标按名称查找 (drawable/mipmap), 找不到的状态不加
     */
    public static Drawable createIconSelector(Context context, String normalName, String selectedName) {
        StateListDrawable drawable = new StateListDrawable();
        int selectedId = ResourceUtils.getImageResId(context, selectedName);
        int normalId = ResourceUtils.getImageResId(context, normalName);
        // getImageResId returns -1 when neither drawable nor mipmap has the name, and that state
        // is then left out; with both names missing the result draws nothing.
        if (selectedId > -1) {
            Drawable selected = context.getResources().getDrawable(selectedId, context.getTheme());
            drawable.addState(STATE_SELECTED, selected);
            drawable.addState(STATE_PRESSED, selected);
        }
        if (normalId > -1) {
            drawable.addState(STATE_NORMAL, context.getResources().getDrawable(normalId, context.getTheme()));
        }
        return drawable;
    }
}
