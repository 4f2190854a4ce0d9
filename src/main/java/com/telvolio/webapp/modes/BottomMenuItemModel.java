/*
 * Parameters the page sends to change one bottom menu item: which item, its icons, title, font
 * size, colors, style, link and actions, plus which item to select afterwards.
 */
package com.telvolio.webapp.modes;

/**
 * 网页修改底部菜单的参数 (json)
 */
public class BottomMenuItemModel {

    /**
     * Identifies the item being changed; selectId separately chooses which item becomes selected.
     */
    private int itemId;
    private String imageDefault;
    private String imageSelect;
    private String title;
    // -1 不修改
    private float fontSize = -1;
    private String colorDefault;
    private String colorSelect;
    // "1" 图标+文字, "2" 只有图标, "3" 只有文字
    private String style;
    private String name;
    private String url;
    private String function;
    private String clickEvent;
    // -1 不切换
    private int selectId = -1;

    public int getItemId() {
        return itemId;
    }

    public String getImageDefault() {
        return imageDefault;
    }

    public String getImageSelect() {
        return imageSelect;
    }

    public String getTitle() {
        return title;
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getColorDefault() {
        return colorDefault;
    }

    public String getColorSelect() {
        return colorSelect;
    }

    public String getStyle() {
        return style;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getFunction() {
        return function;
    }

    public String getClickEvent() {
        return clickEvent;
    }

    public int getSelectId() {
        return selectId;
    }
}
