/*
 * Holds the settings shared by the bottom and side menus: colours, sizes, a default selection
 * index and the ordered entry list. Setters take raw configuration strings, and getters expose
 * some of them under display-oriented names.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单和侧滑菜单的配置
 */
public class MenuConfig {

    private String textNormalColor;
    private String textPressColor;
    private String itemNormalColor;
    private String itemPressColor;
    private String itemTextSize;
    private String viewHeight;
    private String divider;
    private String rightIcon;
    private String textSize;
    /**
     * Index of the entry selected first; 0 unless setDefIndex is called, and no range check is
     * made against items.
     */
    private int defIndex = 0;
    /**
     * Created empty and returned directly, so entries are appended through getItems.
     */
    private List<LayoutItem> items = new ArrayList<LayoutItem>();

    public List<LayoutItem> getItems() {
        return items;
    }

    public void setTextNormalColor(String textNormalColor) {
        this.textNormalColor = textNormalColor;
    }

    public void setTextPressColor(String textPressColor) {
        this.textPressColor = textPressColor;
    }

    public void setItemNormalColor(String itemNormalColor) {
        this.itemNormalColor = itemNormalColor;
    }

    public void setItemPressColor(String itemPressColor) {
        this.itemPressColor = itemPressColor;
    }

    public void setItemTextSize(String itemTextSize) {
        this.itemTextSize = itemTextSize;
    }

    public void setViewHeight(String viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setDivider(String divider) {
        this.divider = divider;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    public void setDefIndex(int defIndex) {
        this.defIndex = defIndex;
    }

    public int getDefaultIndex() {
        return defIndex;
    }

    public String getHeight() {
        return viewHeight;
    }

    /**
     * Background colours come from the item colour fields: normal maps to itemNormalColor,
     * selected to itemPressColor.
     */
    public String getBackgroundColor() {
        return itemNormalColor;
    }

    public String getBackgroundSelectedColor() {
        return itemPressColor;
    }

    // 底部菜单的文字大小(整数)
    public String getTextSize() {
        // Reads the value given to setItemTextSize, not the one given to setTextSize.
        return itemTextSize;
    }

    public String getTextColor() {
        return textNormalColor;
    }

    public String getTextSelectedColor() {
        return textPressColor;
    }
}
