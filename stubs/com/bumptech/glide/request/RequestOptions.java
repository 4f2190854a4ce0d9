// Stand-in for com.bumptech.glide.request.RequestOptions (Glide 4); not the library's code.
package com.bumptech.glide.request;

public class RequestOptions {

    private boolean mCenterCrop;
    private int mErrorId;

    public RequestOptions centerCrop() {
        // Only records a flag; Glide registers a CenterCrop transformation.
        mCenterCrop = true;
        return this;
    }

    public RequestOptions error(int resourceId) {
        mErrorId = resourceId;
        return this;
    }

    public boolean isCenterCrop() {
        return mCenterCrop;
    }

    public int getErrorId() {
        return mErrorId;
    }
}
