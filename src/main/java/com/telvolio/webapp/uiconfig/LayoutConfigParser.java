/*
 * Reads the compiled XML resource layout_config with a pull parser and builds one LayoutConfig
 * holding a tab bar, a left menu, a top-left menu, a top-right menu and a list of float menu
 * items. parseLayoutConfig walks the events in document order. A start tag sets a section or item
 * flag, and for item tags it appends a fresh item to the matching list. A text event is routed by
 * the last start tag's name to the set*Value helpers, and an end tag clears its flag. The helpers
 * write into the last item of a list, so an item's child tags must follow its opening tag. Any
 * XmlPullParserException or IOException makes the method return null.
 */
package com.telvolio.webapp.uiconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.modes.FloatMenuItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 侧滑菜单，底部菜单，顶部菜单的配置
 */
public class LayoutConfigParser {

    //* 测滑菜单 Left menu
//* 底部菜单tabbar
//* 侧滑菜单 Left menu
//* 右上角菜单 topbar menu
    public static LayoutConfig parseLayoutConfig(Context pi_Context) {
        // Declared outside the try so the finally block can close it whether parsing succeeds or
        // throws.
        XmlResourceParser parser = null;
        LayoutConfig tempConfig = new LayoutConfig();
        try {
            parser = pi_Context.getResources().getXml(R.xml.layout_config);
            int eventType = parser.getEventType();
            // Holds the name of the most recent start tag and keeps it until the next one; for
            // <bottomItem><name>Home</name></bottomItem> the text "Home" arrives while this is
            // "name".
            String temp_TagName = null;
            // Each section/item pair of flags records what is currently open; several can be true
            // at once, and a text event is offered to every section whose flag is set.
            boolean isBottomConfig = false;
            boolean isBottomItem = false;
            boolean isLeftConfig = false;
            boolean isLeftItem = false;
            boolean isTopLeftMenu = false;
            boolean isTopLeftMenuItem = false;
            boolean isTopRightMenu = false;
            boolean isTopRightMenuItem = false;
            boolean isMenuItem = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tempNodeName = parser.getName();
                        temp_TagName = tempNodeName;
                        if ("bottomConfig".equals(tempNodeName)) {
                            isBottomConfig = true;
                        }
                        // A bottomItem only counts inside an open bottomConfig; the other item
                        // tags below are accepted without checking their section flag.
                        if ("bottomItem".equals(tempNodeName) && isBottomConfig) {
                            // The empty item is appended before any of its child text arrives, so
                            // the helpers can fill it through the last index of the list.
                            tempConfig.getTabBar().getItems().add(new LayoutItem());
                            isBottomItem = true;
                        }
                        if ("leftConfig".equals(tempNodeName)) {
                            isLeftConfig = true;
                        }
                        // The item is appended whether or not leftConfig is open, but its fields
                        // are only filled while isLeftConfig is true, because setLeftValue is only
                        // called then.
                        if ("leftItem".equals(tempNodeName)) {
                            tempConfig.getLeftConfig().getItems().add(new LayoutItem());
                            isLeftItem = true;
                        }
                        if ("topLeftMenu".equals(tempNodeName)) {
                            isTopLeftMenu = true;
                        }
                        if ("topLeftMenuItem".equals(tempNodeName)) {
                            tempConfig.getTopLeftMenu().getItems().add(new LayoutItem());
                            isTopLeftMenuItem = true;
                        }
                        if ("topRightMenu".equals(tempNodeName)) {
                            isTopRightMenu = true;
                        }
                        if ("topRightMenuItem".equals(tempNodeName)) {
                            tempConfig.getTopRightMenu().getItems().add(new LayoutItem());
                            isTopRightMenuItem = true;
                        }
                        // Float menu items have no enclosing section flag; each menuItem appends
                        // one FloatMenuItem to the config's float list.
                        if ("menuItem".equals(tempNodeName)) {
                            tempConfig.getFloatMenuItems().add(new FloatMenuItem());
                            isMenuItem = true;
                        }
                    }
                    break;
                    // Text is dispatched using the flags and tag name left by the preceding start
                    // tag; nothing here clears them.
                    case XmlPullParser.TEXT: {
                        String temp_value = parser.getText();//解析文本内容
                        if (isBottomConfig) {
                            setBottomValue(tempConfig, isBottomItem, isBottomConfig, temp_TagName, temp_value);
                        }
                        if (isLeftConfig) {
                            setLeftValue(tempConfig, isLeftItem, isLeftConfig, temp_TagName, temp_value);
                        }
                        if (isTopLeftMenu) {
                            setTopLeftValue(tempConfig, isTopLeftMenuItem, isTopLeftMenu, temp_TagName, temp_value);
                        }
                        if (isTopRightMenu) {
                            setTopRightValue(tempConfig, isTopRightMenuItem, isTopRightMenu, temp_TagName, temp_value);
                        }
                        // isMenuItem is only set after a FloatMenuItem was appended, so the last
                        // index is valid here.
                        if (isMenuItem) {
                            setFloatMenuValue(isMenuItem, temp_TagName, temp_value, tempConfig.getFloatMenuItems().get(tempConfig.getFloatMenuItems().size() - 1));
                        }
                        break;
                    }
                    // Item and section flags are cleared independently, each on its own end tag.
                    case XmlPullParser.END_TAG: {
                        String tempNodeName = parser.getName();
                        if ("bottomConfig".equals(tempNodeName)) {
                            isBottomConfig = false;
                        }
                        if ("bottomItem".equals(tempNodeName)) {
                            isBottomItem = false;
                        }
                        if ("leftConfig".equals(tempNodeName)) {
                            isLeftConfig = false;
                        }
                        if ("leftItem".equals(tempNodeName)) {
                            isLeftItem = false;
                        }
                        if ("topLeftMenu".equals(tempNodeName)) {
                            isTopLeftMenu = false;
                        }
                        if ("topLeftMenuItem".equals(tempNodeName)) {
                            isTopLeftMenuItem = false;
                        }
                        if ("topRightMenu".equals(tempNodeName)) {
                            isTopRightMenu = false;
                        }
                        if ("topRightMenuItem".equals(tempNodeName)) {
                            isTopRightMenuItem = false;
                        }
                        if ("menuItem".equals(tempNodeName)) {
                            isMenuItem = false;
                        }
                    }
                    break;
                }
                // next() can throw XmlPullParserException or IOException; both are caught below.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // The partly filled config is discarded, so callers receive null on any parse or read
            // error and must handle it.
            tempConfig = null;
            e.printStackTrace();
        } catch (IOException e) {
            tempConfig = null;
            e.printStackTrace();
        } finally {
            // Closing releases the resource parser on every path, including after an exception.
            if (parser != null) {
                parser.close();
            }
        }
        return tempConfig;
    }

    /**
     * Section-level tab bar fields are set only when the text is non-empty and no bottomItem is
     * open. The item branch at the end sits outside the empty-text check, so setBottomItemField
     * receives the text as it is.
     */
    private static void setBottomValue(LayoutConfig pi__Config, boolean pi_IsBottomItem, boolean pi_BottomConfig, String pi_Node_name, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (pi_BottomConfig) {
                // Inside an item, a shared name such as textNormalColor goes only to the item,
                // never to the tab bar.
                if (!pi_IsBottomItem) {
                    if ("textNormalColor".equals(pi_Node_name)) {
                        pi__Config.getTabBar().setTextNormalColor(value);
                    } else if ("textPressColor".equals(pi_Node_name)) {
                        pi__Config.getTabBar().setTextPressColor(value);
                    } else if ("itemNormalColor".equals(pi_Node_name)) {
                        pi__Config.getTabBar().setItemNormalColor(value);
                    } else if ("itemPressColor".equals(pi_Node_name)) {
                        pi__Config.getTabBar().setItemPressColor(value);
                    } else if ("itemTextSize".equals(pi_Node_name)) {
                        pi__Config.getTabBar().setItemTextSize(value);
                    } else if ("viewHeight".equals(pi_Node_name)) {
                        pi__Config.getTabBar().setViewHeight(value);
                    } else if ("defIndex".equals(pi_Node_name)) {
                        try {
                            // For example, "2" sets index 2, while "abc" throws
                            // NumberFormatException, which is logged and leaves the default index
                            // unchanged.
                            int defIndex = Integer.parseInt(value);
                            pi__Config.getTabBar().setDefIndex(defIndex);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // pi_IsBottomItem is only true after parseLayoutConfig appended an item, so size() - 1
        // points at the item being read.
        if (pi_IsBottomItem) {//this is for the item
            setBottomItemField(pi_Node_name, value, pi__Config.getTabBar().getItems().get(pi__Config.getTabBar().getItems().size() - 1));
        }
    }

    /**
     * Unlike the bottom section, most section-level fields are set even inside a leftItem; divider,
     * rightIcon and textSize inside a leftItem set only the item.
     */
    private static void setLeftValue(LayoutConfig pi_Config, boolean IS_LeftItem, boolean pi_LeftConfig, String pi_Node_name, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (pi_LeftConfig) {
                if ("textNormalColor".equals(pi_Node_name)) {
                    value = TextUtils.isEmpty(value) ? "#ffffff" : value;
                    pi_Config.getLeftConfig().setTextNormalColor(value);
                } else if ("textPressColor".equals(pi_Node_name)) {
                    value = TextUtils.isEmpty(value) ? "#ffffff" : value;
                    pi_Config.getLeftConfig().setTextPressColor(value);
                } else if ("itemNormalColor".equals(pi_Node_name)) {
                    pi_Config.getLeftConfig().setItemNormalColor(value);
                } else if ("itemPressColor".equals(pi_Node_name)) {
                    pi_Config.getLeftConfig().setItemPressColor(value);
                } else if ("divider".equals(pi_Node_name) && !IS_LeftItem) {
                    pi_Config.getLeftConfig().setDivider(value);
                } else if ("rightIcon".equals(pi_Node_name) && !IS_LeftItem) {
                    pi_Config.getLeftConfig().setRightIcon(value);
                } else if ("textSize".equals(pi_Node_name) && !IS_LeftItem) {
                    value = TextUtils.isEmpty(value) ? "14" : value;
                    pi_Config.getLeftConfig().setTextSize(value);
                } else if ("textLocation".equals(pi_Node_name)) {
                    value = TextUtils.isEmpty(value) ? "left" : value;
                    // textLocation is written to the last left item rather than to the section, so
                    // it relies on a leftItem having been appended earlier in the document.
                    pi_Config.getLeftConfig().getItems().get(pi_Config.getLeftConfig().getItems().size() - 1).setTextLocation(value);
                }
            }
        }
        // This runs in addition to the section branch. Inside a leftItem, name, url, divider and
        // similar tags reach the last left item, while textNormalColor only updates the section
        // because setLeftItemField has no case for it.
        if (IS_LeftItem) {//this is for the item

            setLeftItemField(pi_Node_name, value, pi_Config.getLeftConfig().getItems().get(pi_Config.getLeftConfig().getItems().size() - 1));
        }

    }

    /**
     * Section fields here use tag names with an L suffix (backgroundColorL and so on); child tags
     * of topLeftMenuItem are filled through the same setLeftItemField used for left menu items.
     */
    private static void setTopLeftValue(LayoutConfig pi_Config, boolean pi_LeftMenuItem, boolean IS_TopLeftMenu, String pi_Node_name, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (IS_TopLeftMenu) {
                if ("backgroundColorL".equals(pi_Node_name)) {
                    pi_Config.getTopLeftMenu().setBackgroundColor(value);
                } else if ("textColorL".equals(pi_Node_name)) {
                    pi_Config.getTopLeftMenu().setTextColor(value);
                } else if ("dividerColorL".equals(pi_Node_name)) {
                    pi_Config.getTopLeftMenu().setDividerColor(value);
                }
            }
        }
        if (pi_LeftMenuItem) {//this is for the item
            setLeftItemField(pi_Node_name, value, pi_Config.getTopLeftMenu().getItems().get(pi_Config.getTopLeftMenu().getItems().size() - 1));
        }
    }

    /**
     * Mirrors setTopLeftValue, with R-suffixed section tag names and items taken from the
     * top-right menu list.
     */
    private static void setTopRightValue(LayoutConfig pi_Config, boolean pi_RightMenuItem, boolean IS_TopRightMenu, String pi_Node_name, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (IS_TopRightMenu) {
                if ("backgroundColorR".equals(pi_Node_name)) {
                    pi_Config.getTopRightMenu().setBackgroundColor(value);
                } else if ("textColorR".equals(pi_Node_name)) {
                    pi_Config.getTopRightMenu().setTextColor(value);
                } else if ("dividerColorR".equals(pi_Node_name)) {
                    pi_Config.getTopRightMenu().setDividerColor(value);
                }
            }
        }
        if (pi_RightMenuItem) {//this is for the item
            // Top-right items share the left item field set: style, name, icons, url, title,
            // functionFlag, divider, rightIcon and textSize.
            setLeftItemField(pi_Node_name, value, pi_Config.getTopRightMenu().getItems().get(pi_Config.getTopRightMenu().getItems().size() - 1));
        }
    }

    /**
     * Empty text and unrecognised tag names leave the float menu item unchanged.
     */
    private static void setFloatMenuValue(boolean pi_IsFloatMenuItem, String pi_NodeName, String pi_Value, FloatMenuItem pi_FloatMenuItem) {
        if (pi_IsFloatMenuItem) {
            if (!TextUtils.isEmpty(pi_Value)) {
                if ("btnFunction".equals(pi_NodeName)) {
                    pi_FloatMenuItem.setBtnFunction(pi_Value);
                } else if ("btnImage".equals(pi_NodeName)) {
                    pi_FloatMenuItem.setBtnImage(pi_Value);
                } else if ("btnJs".equals(pi_NodeName)) {
                    pi_FloatMenuItem.setBtnJs(pi_Value);
                } else if ("btnText".equals(pi_NodeName)) {
                    pi_FloatMenuItem.setBtnText(pi_Value);
                }
            }
        }
    }

    /**
     * Maps one child tag to a field of a tab bar item; unknown names are ignored. A non-numeric
     * style makes Integer.parseInt throw NumberFormatException, which parseLayoutConfig does not
     * catch, so it reaches the caller.
     */
    private static void setBottomItemField(String pi_Node_name, String pi_Value, LayoutItem pi_Item) {
        if ("style".equals(pi_Node_name)) {
            pi_Item.setStyle(Integer.parseInt(pi_Value));
        } else if ("name".equals(pi_Node_name)) {
            pi_Item.setName(pi_Value);
        } else if ("iconNormal".equals(pi_Node_name)) {
            pi_Item.setIconNormal(pi_Value);
        } else if ("iconPress".equals(pi_Node_name)) {
            pi_Item.setIconPress(pi_Value);
        } else if ("textNormalColor".equals(pi_Node_name)) {
            pi_Item.setTextNormalColor(pi_Value);
        } else if ("textPressColor".equals(pi_Node_name)) {
            pi_Item.setTextPressColor(pi_Value);
        } else if ("url".equals(pi_Node_name)) {
            pi_Item.setUrl(pi_Value);
        } else if ("title".equals(pi_Node_name)) {
            pi_Item.setTitle(pi_Value);
        } else if ("btnFunction".equals(pi_Node_name)) {
            pi_Item.setBtnFunction(pi_Value);
        } else if ("bottomItemClickEvent".equals(pi_Node_name)) {
            pi_Item.setBottomItemClickEvent(pi_Value);
        }
    }

    /**
     * Shared by left, top-left and top-right menu items. Compared with bottom items, it accepts
     * functionFlag, divider, rightIcon and textSize, but not text colours, btnFunction or
     * bottomItemClickEvent. style is parsed as an int here as well.
     */
    private static void setLeftItemField(String pi_Node_name, String pi_Value, LayoutItem pi_Item) {
        if ("style".equals(pi_Node_name)) {
            pi_Item.setStyle(Integer.parseInt(pi_Value));
        } else if ("name".equals(pi_Node_name)) {
            pi_Item.setName(pi_Value);
        } else if ("iconNormal".equals(pi_Node_name)) {
            pi_Item.setIconNormal(pi_Value);
        } else if ("iconPress".equals(pi_Node_name)) {
            pi_Item.setIconPress(pi_Value);
        } else if ("url".equals(pi_Node_name)) {
            pi_Item.setUrl(pi_Value);
        } else if ("title".equals(pi_Node_name)) {
            pi_Item.setTitle(pi_Value);
        } else if ("functionFlag".equals(pi_Node_name)) {
            pi_Item.setFunctionFlag(pi_Value);
        } else if ("divider".equals(pi_Node_name)) {
            pi_Item.setDivider(pi_Value);
        } else if ("rightIcon".equals(pi_Node_name)) {
            pi_Item.setRightIcon(pi_Value);
        } else if ("textSize".equals(pi_Node_name)) {
            pi_Item.setTextSize(pi_Value);
        }
    }
}
