/*
 * Reads the compiled XML resource part_config and builds a PartConfig with one PartItem per
 * configItem element. A configItem start tag appends an empty item and opens it. Text events
 * inside it are written to the last item according to the most recent start tag's name, and the
 * configItem end tag closes it. An XmlPullParserException or IOException makes parsePartConfig
 * return null.
 */
package com.telvolio.webapp.uiconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.telvolio.kjfvkht.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 界面部分的配置
 */
public class PartConfigParser {

    public static PartConfig parsePartConfig(Context pi_Context) {
        XmlResourceParser parser = null;
        PartConfig tempConfig = new PartConfig();
        try {
            parser = pi_Context.getResources().getXml(R.xml.part_config);
            int eventType = parser.getEventType();
            // Records the latest start tag's name so the following text event knows which PartItem
            // field it belongs to.
            String temp_TagName = null;
            boolean tempInConfigItem = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tempNodeName = parser.getName();
                        temp_TagName = tempNodeName;
                        // The item is appended before its children are read, so setPartItemValue
                        // can always target the last element of the list.
                        if ("configItem".equals(tempNodeName)) {
                            tempConfig.getItems().add(new PartItem());
                            tempInConfigItem = true;
                        }
                    }
                    break;
                    case XmlPullParser.TEXT: {
                        String temp_value = parser.getText();//解析文本内容
                        // Text outside any configItem, such as whitespace between items, is
                        // ignored.
                        if (tempInConfigItem) {
                            setPartItemValue(tempInConfigItem, temp_TagName, temp_value, tempConfig.getItems().get(tempConfig.getItems().size() - 1));
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String tempNodeName = parser.getName();
                        if ("configItem".equals(tempNodeName)) {
                            tempInConfigItem = false;
                        }
                    }
                    break;
                }
                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            // Any parse failure discards the partial config; callers get null.
            tempConfig = null;
            e.printStackTrace();
        } catch (IOException e) {
            tempConfig = null;
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return tempConfig;
    }

    /**
     * All values are stored as the raw strings from the XML, including flags such as navHide and
     * isRefresh. Empty text and unknown tag names are skipped.
     */
    private static void setPartItemValue(boolean pi_InConfigItem, String pi_str_NodeName, String value, PartItem pi_part) {
        if (pi_InConfigItem && !TextUtils.isEmpty(value)) {
            if ("navBg".equals(pi_str_NodeName)) {
                pi_part.setNavBg(value);
            } else if ("navHide".equals(pi_str_NodeName)) {
                pi_part.setNavHide(value);
            } else if ("tabBg".equals(pi_str_NodeName)) {
                pi_part.setTabBg(value);
            } else if ("tabHide".equals(pi_str_NodeName)) {
                pi_part.setTabHide(value);
            } else if ("title".equals(pi_str_NodeName)) {
                pi_part.setTitle(value);
            } else if ("titleColor".equals(pi_str_NodeName)) {
                pi_part.setTitleColor(value);
            } else if ("isRefresh".equals(pi_str_NodeName)) {
                pi_part.setIsRefresh(value);
            } else if ("leftFunction".equals(pi_str_NodeName)) {
                pi_part.setLeftFunction(value);
            } else if ("leftImg".equals(pi_str_NodeName)) {
                pi_part.setLeftImg(value);
            } else if ("rightFunction".equals(pi_str_NodeName)) {
                pi_part.setRightFunction(value);
            } else if ("rightImg".equals(pi_str_NodeName)) {
                pi_part.setRightImg(value);
            } else if ("pattern".equals(pi_str_NodeName)) {
                pi_part.setPattern(value);
            }
        }
    }
}
