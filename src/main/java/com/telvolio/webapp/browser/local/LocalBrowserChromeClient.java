/*
 * Chrome client for LocalBrowser: forwards progress and title to its listener and manages three
 * pending exchanges with WebView. A file chooser callback waits in a field until uploadImage or
 * cancelUpload answers it. A geolocation prompt waits until permission is granted, and a
 * full-screen video view is moved into mVideoFullView while the browser is hidden. Each pending
 * callback is cleared once answered, so it is answered at most once.
 */
package com.telvolio.webapp.browser.local;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.listeners.LocalChromeClientListener;
import com.telvolio.webapp.dialog.ChooserDialog;

/**
 * LocalBrowser 的进度、标题、上传、定位和全屏视频
 */
public class LocalBrowserChromeClient extends WebChromeClient {

    /**
     * 视频全屏和退出全屏
     */
    public interface VideoFullScreenCallback {
        void onShowFull();

        void onHideFull();
    }

    private LocalBrowser mBrowser;
    private LocalChromeClientListener mListener;

    private FrameLayout mVideoFullView;
    private VideoFullScreenCallback mVideoCallback;
    /**
     * Non-null exactly while a video is shown full screen.
     */
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;

    private String mGeoOrigin;
    /**
     * Origin and callback are held across the runtime permission request until
     * setGeoPermissionsCallback answers them.
     */
    private GeolocationPermissions.Callback mGeoCallback;

    /**
     * Only one upload callback is held at a time.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private FileChooserParams mFileChooserParams;

    public LocalBrowserChromeClient(LocalBrowser browser) {
        mBrowser = browser;
    }

    public void setListener(LocalChromeClientListener listener) {
        mListener = listener;
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        mVideoFullView = videoFullView;
    }

    public void setVideoFullScreenCallback(VideoFullScreenCallback callback) {
        mVideoCallback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mListener != null) {
            mListener.pageProgressListener(mBrowser, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mListener != null) {
            mListener.receivedTitleListener(mBrowser, title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        ChooserDialog.UploadListener uploadListener = mBrowser.getUploadListener();
        if (uploadListener == null) {
            // Without an upload listener, false leaves the chooser to WebView's default handling.
            return false;
        }
        // Any earlier callback is answered with null so it does not stay pending.
        cancelUpload();
        mFilePathCallback = filePathCallback;
        mFileChooserParams = fileChooserParams;
        DialogInterface.OnCancelListener cancelListener = mBrowser.getUploadCancelListener();
        if (cancelListener == null) {
            // Used when the Bridge callback has no cancel handler, so dismissing the dialog still
            // cancels the upload.
            cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelUpload();
                }
            };
        }
        new ChooserDialog(webView.getContext(), uploadListener, cancelListener).show();
        return true;
    }

    public boolean isMultipleUpload() {
        // False when no chooser has been opened yet.
        return mFileChooserParams != null && mFileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
    }

    /**
     * 把选中的文件交给网页
     */
    public void uploadImage(Uri[] results) {
        if (mFilePathCallback != null) {
            // A null array is passed on as is, which WebView treats as a cancel.
            mFilePathCallback.onReceiveValue(results);
            // Cleared so a later call cannot answer the same request again.
            mFilePathCallback = null;
        }
    }

    public void cancelUpload() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Saved before requesting permission so the grant can be delivered later.
        mGeoOrigin = origin;
        mGeoCallback = callback;
        Context context = mBrowser.getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Already granted: the page is allowed at once.
            setGeoPermissionsCallback();
        } else if (context instanceof Activity) {
            // 结果回到 MainActivity 的 131
            ActivityCompat.requestPermissions((Activity) context, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 131);
        } else {
            // Without an Activity no permission can be requested, so the page is refused.
            callback.invoke(origin, false, false);
        }
    }

    /**
     * 定位权限已授予, 允许网页定位
     */
    public void setGeoPermissionsCallback() {
        if (mGeoCallback != null) {
            // Allows the origin without retaining the grant.
            mGeoCallback.invoke(mGeoOrigin, true, false);
            mGeoCallback = null;
            mGeoOrigin = null;
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // With no container, or a video already full screen, the new view is dismissed at once.
        if (mVideoFullView == null || mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mVideoFullView.addView(view);
        mVideoFullView.setVisibility(View.VISIBLE);
        // The browser stays hidden until onHideCustomView.
        mBrowser.setVisibility(View.GONE);
        if (mVideoCallback != null) {
            mVideoCallback.onShowFull();
        }
    }

    @Override
    public void onHideCustomView() {
        // Ignored when nothing is full screen.
        if (mCustomView == null) {
            return;
        }
        mVideoFullView.removeView(mCustomView);
        mVideoFullView.setVisibility(View.GONE);
        mBrowser.setVisibility(View.VISIBLE);
        mCustomView = null;
        if (mCustomViewCallback != null) {
            // Tells WebView the custom view is gone, then drops the callback.
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
        if (mVideoCallback != null) {
            mVideoCallback.onHideFull();
        }
    }
}
