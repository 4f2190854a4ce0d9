/*
 * Holds the parsed layout settings as one object: two MenuConfig groups, the two corner menu
 * styles and a list of floating menu items. Each field is created when the object is built and
 * only getters are offered, so a loader fills the returned objects and lists in place and readers
 * never get null.
 */
package com.telvolio.webapp.uiconfig;

import com.telvolio.webapp.modes.FloatMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * layout_config.xml 的内容：底部菜单、侧滑菜单、左上角和右上角菜单、悬浮菜单
 */
public class LayoutConfig {

    private MenuConfig bottomConfig = new MenuConfig();
    private MenuConfig leftConfig = new MenuConfig();
    private MenuStyleConfig topLeftMenu = new MenuStyleConfig();
    private MenuStyleConfigAlt topRightMenu = new MenuStyleConfigAlt();
    private List<FloatMenuItem> floatMenuItems = new ArrayList<FloatMenuItem>();

    /**
     * The bottom menu settings are exposed under the name getTabBar.
     */
    public MenuConfig getTabBar() {
        return bottomConfig;
    }

    public MenuConfig getLeftConfig() {
        return leftConfig;
    }

    public MenuStyleConfig getTopLeftMenu() {
        return topLeftMenu;
    }

    public MenuStyleConfigAlt getTopRightMenu() {
        return topRightMenu;
    }

    public List<FloatMenuItem> getFloatMenuItems() {
        return floatMenuItems;
    }
}
