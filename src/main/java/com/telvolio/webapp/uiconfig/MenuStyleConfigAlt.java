package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 右上角菜单的配置
 */
public class MenuStyleConfigAlt {

    private String backgroundColor;
    private String textColor;
    private String dividerColor;
    private List<LayoutItem> items = new ArrayList<LayoutItem>();

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(String dividerColor) {
        this.dividerColor = dividerColor;
    }

    public List<LayoutItem> getItems() {
        return items;
    }
}
