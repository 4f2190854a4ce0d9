/*
 * Shows a full-panel dialog that plays the configured loading GIF and closes itself after a fixed
 * delay. The constructor loads the image once; show arms a timer on a Handler, and the timer's
 * dismiss goes through the guarded override below.
 */
package com.telvolio.webapp.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.ResourceUtils;

/**
 * 加载启动页，延迟显示消失
 */
public class LoadingDialog extends Dialog {
    /**
     * Milliseconds the dialog stays visible before the timer in show dismisses it.
     */
    private long duration = 3000;
    private String loadingImage;
    private Handler handler = new Handler();

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Light_Panel);
        View view = LayoutInflater.from(context).inflate(R.layout.loading_layout, null);
        ImageView ivLoading = view.findViewById(R.id.ivLoading);

        loadingImage = AppConfig.getInstance(context).loadingImage;
        // The configured image name is resolved to a drawable resource id and loaded with Glide as
        // an animated GIF.
        Glide.with(context)
                .asGif()
                .load(Integer.valueOf(ResourceUtils.getImageResId(context, loadingImage))).into(ivLoading);

        setCanceledOnTouchOutside(true);
        setContentView(view);
    }

    @Override
    public void show() {
        // Calling show while the dialog is visible neither shows it again nor restarts the timer.
        if (!isShowing()) {
            super.show();
            // Handler binds to the looper of the thread that built the dialog; the dialog closes
            // itself after duration ms, 3000 = 3 s. The timer of an earlier showing is dropped.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, duration);
        }
    }

    @Override
    public void dismiss() {
        // The guard makes the delayed dismiss harmless when the dialog was already closed by a
        // touch outside or by code.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
