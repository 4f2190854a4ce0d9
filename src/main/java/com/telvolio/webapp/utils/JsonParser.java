/*
 * Turns ad JSON into an AdveMode with one shared Gson. Both malformed JSON and a result without
 * datas are reported as IOException, so callers handle a single exception type.
 */
package com.telvolio.webapp.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telvolio.webapp.modes.AdveMode;

import java.io.IOException;

/**
 * 广告数据解析
 */
public class JsonParser {

    private static final Gson gson = new Gson();

    public static AdveMode parse(String json) throws IOException {
        try {
            AdveMode mode = gson.fromJson(json, AdveMode.class);
            if (mode == null || mode.getDatas() == null) {
                throw new IOException("广告数据为空");
            }
            return mode;
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }
}
