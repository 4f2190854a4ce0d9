// Stand-in for com.bumptech.glide.Glide (Glide 4); not the library's code.
// A small loader: resource ids, files/paths/file:// URLs and http(s) URLs into an ImageView.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
