/*
 * Looks up resource ids by name in this app's package through getIdentifier, which returns 0 for
 * not found.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 按名称查找图片资源
 */
public class ResourceUtils {

    private static int find(Context context, String name, String type) {
        // A null context or empty name gives 0 without asking Resources.
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * drawable 中的图片, 没有时返回 0
     */
    public static int getDrawableId(Context context, String name) {
        return find(context, name, "drawable");
    }

    /**
     * drawable 或 mipmap 中的图片, 没有时返回 -1
     */
    public static int getImageResId(Context context, String name) {
        int id = find(context, name, "drawable");
        if (id == 0) {
            id = find(context, name, "mipmap");
        }
        // 0 becomes -1, so callers test id > -1 as DrawableUtils does.
        return id == 0 ? -1 : id;
    }
}
