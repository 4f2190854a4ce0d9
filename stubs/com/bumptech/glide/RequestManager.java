// Stand-in for com.bumptech.glide.RequestManager (Glide 4); not the library's code.
package com.bumptech.glide;

import android.content.Context;

import java.io.File;

public class RequestManager {

    private final Context mContext;

    RequestManager(Context context) {
        mContext = context;
    }

    /**
     * 动图: 资源 id 的 gif 会播放
     */
    public RequestBuilder asGif() {
        // Glide's asGif returns a RequestBuilder<GifDrawable>; here the builder is plain and only
        // built with a true flag.
        return new RequestBuilder(mContext, true);
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(mContext, false).load(url);
    }

    public RequestBuilder load(File file) {
        return new RequestBuilder(mContext, false).load(file);
    }

    public RequestBuilder load(Integer resourceId) {
        return new RequestBuilder(mContext, false).load(resourceId);
    }

    public RequestBuilder load(Object model) {
        return new RequestBuilder(mContext, false).load(model);
    }
}
