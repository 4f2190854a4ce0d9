/*
 * Sub-menu item read from JSON, carrying a display name and a color string.
 */
package com.telvolio.webapp.modes;

/**
 * 底部菜单弹出的子菜单项
 */
public class BottomMenu {

    private String name;
    private String color;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
