/*
 * Handles chrome-side events for one X5Browser. It passes load progress and titles to an optional
 * listener, runs file uploads through ChooserDialog, grants page geolocation once the app holds
 * the location permission, and swaps the browser for a full-screen video container. Uploads and
 * geolocation work in two steps. When the page asks, the pending web callback is stored in a
 * field, and the host completes it later through uploadImage, cancelUpload or
 * setGeoPermissionsCallback. Each stored callback is nulled after it is answered, so a second
 * answer does nothing.
 */
package com.telvolio.webapp.browser.x5;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.telvolio.webapp.browser.listeners.X5ChromeClientListener;
import com.telvolio.webapp.dialog.ChooserDialog;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * X5Browser 的进度、标题、上传、定位和全屏视频
 */
public class X5BrowserChromeClient extends WebChromeClient {

    private X5Browser mBrowser;
    private X5ChromeClientListener mListener;

    private FrameLayout mVideoFullView;
    private View mCustomView;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

    /**
     * Held from the prompt until the permission result arrives; a new prompt overwrites one that
     * was never answered.
     */
    private String mGeoOrigin;
    private GeolocationPermissionsCallback mGeoCallback;

    /**
     * Pending callback from onShowFileChooser; while it is non-null, the page is waiting for a
     * file result.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    // 旧内核只选一个文件
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Kept only to answer isMultipleUpload; it is nulled on the single-file path.
     */
    private FileChooserParams mFileChooserParams;

    public X5BrowserChromeClient(X5Browser browser) {
        mBrowser = browser;
    }

    public void setListener(X5ChromeClientListener listener) {
        mListener = listener;
    }

    public void setVideoFullView(FrameLayout videoFullView) {
        mVideoFullView = videoFullView;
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
        // Returning false when the host has no upload handler leaves the request to the kernel's
        // default handling.
        if (mBrowser.getUploadListener() == null) {
            return false;
        }
        // An earlier unanswered request is answered with null first, so its page callback is not
        // left pending when the new one replaces it.
        cancelUpload();
        mFilePathCallback = filePathCallback;
        mFileChooserParams = fileChooserParams;
        showChooser();
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        if (mBrowser.getUploadListener() == null) {
            // Single-file path: with no handler, answer null at once so the page is not left
            // waiting.
            uploadFile.onReceiveValue(null);
            return;
        }
        cancelUpload();
        mUploadMessage = uploadFile;
        // Cleared so isMultipleUpload reports false for this single-file request.
        mFileChooserParams = null;
        showChooser();
    }

    private void showChooser() {
        // The host's cancel listener takes precedence; otherwise cancelling the dialog only
        // answers the pending callback with null.
        DialogInterface.OnCancelListener cancelListener = mBrowser.getUploadCancelListener();
        if (cancelListener == null) {
            cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelUpload();
                }
            };
        }
        // getUploadListener cannot be null here, because both callers return early when it is.
        new ChooserDialog(mBrowser.getContext(), mBrowser.getUploadListener(), cancelListener).show();
    }

    public boolean isMultipleUpload() {
        // True only for a request from onShowFileChooser in MODE_OPEN_MULTIPLE; the
        // openFileChooser path always yields false.
        return mFileChooserParams != null && mFileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
    }

    /**
     * 把选中的文件交给网页
     */
    public void uploadImage(Uri[] results) {
        // Both slots are checked because either path may be pending, and each is nulled after
        // delivery. Example: two Uris go whole to mFilePathCallback, while mUploadMessage gets
        // only the first. A null or empty array gives mUploadMessage null.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(results != null && results.length > 0 ? results[0] : null);
            mUploadMessage = null;
        }
    }

    /**
     * Answers whichever callback is pending with null, which tells the page no file was chosen,
     * and then clears it.
     */
    public void cancelUpload() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        // Stored before the permission check so setGeoPermissionsCallback can answer after the
        // runtime permission dialog returns.
        mGeoOrigin = origin;
        mGeoCallback = callback;
        Context context = mBrowser.getContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The permission is already held, so the origin is allowed at once.
            setGeoPermissionsCallback();
        } else if (context instanceof Activity) {
            // 结果回到 MainActivity 的 131
            ActivityCompat.requestPermissions((Activity) context, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 131);
        } else {
            // Without an Activity no permission dialog can be shown, so the page is denied.
            callback.invoke(origin, false, false);
        }
    }

    /**
     * 定位权限已授予, 允许网页定位
     */
    public void setGeoPermissionsCallback() {
        // The final false asks the kernel not to remember the grant for this origin. Clearing both
        // fields means each prompt is granted at most once.
        if (mGeoCallback != null) {
            mGeoCallback.invoke(mGeoOrigin, true, false);
            mGeoCallback = null;
            mGeoOrigin = null;
        }
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Refused when no container is set or a video is already full screen; calling
        // onCustomViewHidden tells the kernel to leave full screen.
        if (mVideoFullView == null || mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mVideoFullView.addView(view);
        mVideoFullView.setVisibility(View.VISIBLE);
        // The browser is hidden while the video container shows; onHideCustomView reverses both
        // changes.
        mBrowser.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        // A hide without a matching show is ignored.
        if (mCustomView == null) {
            return;
        }
        mVideoFullView.removeView(mCustomView);
        mVideoFullView.setVisibility(View.GONE);
        mBrowser.setVisibility(View.VISIBLE);
        mCustomView = null;
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }
    }
}
