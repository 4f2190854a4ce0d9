/*
 * Holds the list of per-address screen settings, filled in place through the list.
 */
package com.telvolio.webapp.uiconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * part_config.xml 的内容：按网址匹配的界面设置
 */
public class PartConfig {

    public List<PartItem> items = new ArrayList<PartItem>();

    public List<PartItem> getItems() {
        return items;
    }
}
