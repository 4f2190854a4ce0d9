/*
 * Describes one menu entry as plain mutable data: setters store configuration strings and getters
 * hand them out, several under two names each. Paired setters write the same field, so whichever
 * runs last wins. Only the URL getters compute anything, turning a relative address into a
 * packaged asset path.
 */
package com.telvolio.webapp.uiconfig;

import android.text.TextUtils;

import com.telvolio.webapp.modes.BottomMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单、侧滑菜单、顶部菜单的一项
 */
public class LayoutItem {

    // 1 图标+文字, 2 只有图标, 3 只有文字
    private int style;
    private String name;
    private String iconNormal;
    private String iconPress;
    private String textNormalColor;
    private String textPressColor;
    private String url;
    private String title;
    // 底部菜单的功能码 (btnFunction)
    private String function;
    // 再次点击底部菜单时的动作 (bottomItemClickEvent)
    private String clickEvent = "0";
    // 侧滑和顶部菜单的功能码 (functionFlag)
    private String functionFlag;
    private String divider;
    private String rightIcon;
    private String textSize;
    private String textLocation;
    /**
     * Returned directly and never null, so callers add sub-menu entries to this list in place.
     */
    private List<BottomMenu> subItems = new ArrayList<BottomMenu>();

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    /**
     * getType and getStyle both read style, so one value serves both names.
     */
    public int getType() {
        return style;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return name;
    }

    public void setIconNormal(String iconNormal) {
        this.iconNormal = iconNormal;
    }

    public String getIconDefault() {
        return iconNormal;
    }

    public String getIcon() {
        return iconNormal;
    }

    public void setIconPress(String iconPress) {
        this.iconPress = iconPress;
    }

    public String getIconSelect() {
        return iconPress;
    }

    public void setTextNormalColor(String textNormalColor) {
        this.textNormalColor = textNormalColor;
    }

    public void setTextPressColor(String textPressColor) {
        this.textPressColor = textPressColor;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * 不是 http(s) 的地址当作 assets 里的本地页面
     */
    public String getLocalUrl() {
        // Null or empty URLs, and any URL starting with "http" (which covers https too), give
        // null, meaning there is no local page.
        if (TextUtils.isEmpty(url) || url.startsWith("http")) {
            return null;
        }
        return "file:///android_asset/" + url;
    }

    public String getDefaultUrl() {
        String localUrl = getLocalUrl();
        // Falls back to the raw url when it is remote or empty, so a null or empty url is returned
        // as it is.
        return localUrl == null ? url : localUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleText() {
        return title;
    }

    /**
     * setBtnFunction and setFunction both write function; the one called last decides the value.
     */
    public void setBtnFunction(String btnFunction) {
        this.function = btnFunction;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getFunction() {
        return function;
    }

    /**
     * setBottomItemClickEvent and setClickEvent both overwrite the default "0" that
     * getReselectType returns when neither is called.
     */
    public void setBottomItemClickEvent(String bottomItemClickEvent) {
        this.clickEvent = bottomItemClickEvent;
    }

    public void setClickEvent(String clickEvent) {
        this.clickEvent = clickEvent;
    }

    public String getReselectType() {
        return clickEvent;
    }

    public void setFunctionFlag(String functionFlag) {
        this.functionFlag = functionFlag;
    }

    /**
     * getMenuFunction and getSerialNum both return functionFlag.
     */
    public String getMenuFunction() {
        return functionFlag;
    }

    public String getSerialNum() {
        return functionFlag;
    }

    public void setDivider(String divider) {
        this.divider = divider;
    }

    public String getDividerColor() {
        return divider;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public String getMoreIcon() {
        return rightIcon;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    public String getTextSize() {
        return textSize;
    }

    public void setTextLocation(String textLocation) {
        this.textLocation = textLocation;
    }

    public String getTextGravity() {
        return textLocation;
    }

    public List<BottomMenu> getSubItems() {
        return subItems;
    }

    // 侧滑菜单没有功能码时把链接交给 MainActivity 处理
    public String getCmd() {
        // Returns the raw url, not the asset-resolved form from getDefaultUrl.
        return url;
    }
}
