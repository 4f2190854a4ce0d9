/*
 * Immutable pair of push tags and a callback name.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送标签
 */
public class TagPushModel {

    private List<String> tag;
    private String callbackMethod;

    public TagPushModel(ArrayList<String> tag, String callbackMethod) {
        this.tag = tag;
        this.callbackMethod = callbackMethod;
    }

    /**
     * Returns the list given to the constructor, not a copy.
     */
    public List<String> getTag() {
        return tag;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
