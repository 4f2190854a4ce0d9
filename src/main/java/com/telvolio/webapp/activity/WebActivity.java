/*
 * Shows a web page in an X5Browser, taking the address from the intent's "url" extra and styling
 * the window and optional nav bar from appConfig. The browser's page callbacks drive the shared
 * loading dialog and a lazily inflated error view, and fill the title from the page when none was
 * passed. A long press on an image opens a bottom sheet to save it or read a QR code. A saved
 * file's path is passed through imageHandler to be added to the gallery.
 */
package com.telvolio.webapp.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.browser.listeners.X5BrowserClientListener;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.manager.ActivityStack;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.ImageDownloader;
import com.telvolio.webapp.utils.ResourceUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.FileNotFoundException;
import java.util.List;
import com.flyco.systembar.SystemBarHelper;

public class WebActivity extends BaseActivity implements View.OnLongClickListener, X5BrowserClientListener {

    private X5Browser browser;
    private String url;
    private TextView titleView;
    private RelativeLayout navLayout;
    private ImageView backButton;
    private ViewStub errorStub;
    private View errorView;
    private BottomSheetDialog dialog;
    private String titleText;

    @Override
    public void initView() {
        super.initView();

        // requestWindowFeature must run before setContentView, or Android throws, so the window
        // setup comes first and the layout is chosen afterwards from the same navAlpha test.
        if (AppUtils.isValidAlpha(appConfig.navAlpha)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else{
            // On Lollipop and later the layout extends under the status bar and the bar takes the
            // configured colour; KitKat has no status bar colour API, so a translucent bar is
            // tinted instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(appConfig.statusBarColor);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
                SystemBarHelper.tintStatusBar(this,
                        appConfig.statusBarColor);
            }
        }

        if (AppUtils.isValidAlpha(appConfig.navAlpha)) {
            setContentView(R.layout.activity_web_full);
        }else{
            setContentView(R.layout.activity_web);
        }

        browser = findViewById(R.id.browser);
        // Gives the browser a container it can use to show video in full view.
        browser.setVideoFullView(findViewById(R.id.frameLayout));
        navLayout=findViewById(R.id.navLayout);
        errorStub = findViewById(R.id.vsErrorLayout);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("url");
        }

        if(!appConfig.showNavBar){
            navLayout.setVisibility(View.GONE);

        }else{
            titleView = findViewById(R.id.navTitle);
            // navTitleSize must hold a numeric string; Float.parseFloat throws
            // NumberFormatException otherwise, and Color.parseColor below throws
            // IllegalArgumentException on a bad colour.
            float titleSize = Float.parseFloat(appConfig.navTitleSize);

            titleView.setTextSize(titleSize);
            titleView.setTextColor(Color.parseColor(appConfig.navTitleColor));
            navLayout.setBackgroundColor(appConfig.navBackgroundColor);
            if(AppUtils.isValidAlpha(appConfig.navAlpha)){
                // The nav background alpha comes from the same string that picked the full-screen
                // layout, parsed as an int.
                navLayout.getBackground().setAlpha(Integer.parseInt(appConfig.navAlpha));
            }

            // An empty or missing title here makes pageReadyListener fall back to the page's own
            // title.
            titleText=bundle.getString("titleText");
            titleView.setText(titleText);
            backButton=findViewById(R.id.ivBack);
            backButton.setImageResource(ResourceUtils.getDrawableId(this,appConfig.backIconName));
            backButton.setVisibility(View.VISIBLE);
            // Clicks on the back icon reach onClick, which closes the screen through
            // closeActivity.
            backButton.setOnClickListener(this);
        }

        browser.setOnLongClickListener(this);
        
        browser.loadUrl(url);
        browser.setBrowserLisetner(this);
    }

    /**
     * A ViewStub can be inflated only once, since it removes itself from its parent, so the
     * inflated view is kept and only its visibility changes on later errors.
     */
    private void showErrorView(){
        if(errorView==null){
            errorView = errorStub.inflate();
        }
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        url = intent.getExtras().getString("url");
        browser.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                closeActivity();
                break;
        }
    }

    /**
     * The loading dialog is dismissed on pause and destroy so it is not left showing over a
     * finishing window, which Android reports as a leaked window.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        if (browser.canGoBack()) {
            browser.goBack();
        } else {
            closeActivity();
        }
    }

    /**
     * When ActivityStack holds a single entry, MainActivity is started before finishing so the app
     * keeps a screen to show; with zero or several entries it just finishes.
     */
    private void closeActivity(){
        int stackSize=ActivityStack.getInstance().size();

        if(stackSize==1){
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }else if(stackSize>1||stackSize==0) {
            finish();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = browser.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            //下载图片或者显示一个二维码
            String imageUrl = result.getExtra();
            showLongClickDialog(imageUrl);
        }
        return false;
    }

    @SuppressLint("HandlerLeak")
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String path = (String) msg.obj;
            String name[] = path.split("/");
            name = name[name.length - 1].split("/");
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), path, name[0], null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
        }
    };

    private void showLongClickDialog(final String imageUrl) {
        // A new dialog is built on each long press, capturing this image's URL in its listeners.
        dialog = new BottomSheetDialog(this);

        View view = LayoutInflater.from(this).inflate(R.layout.longclick_dialog, null);

        dialog.setContentView(view);

        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.saveImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDownloader.download(WebActivity.this, imageUrl, new ImageDownloader.DownloadCallback() {
                    @Override
                    public void getDownPath(String path) {
                        AppUtils.showToast(WebActivity.this,"图片路径："+path);
                        Message msg=Message.obtain();
                        msg.obj=path;
                        imageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onDownPath(List<String> paths) {

                    }
                });
                dialog.dismiss();
            }
        });

        // The QR option is only hidden when disabled; its click listener is still attached.
        if(!appConfig.enableQrCode){
            view.findViewById(R.id.qrCode).setVisibility(View.GONE);
        }

        view.findViewById(R.id.qrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QRCodeComponent.image(WebActivity.this, imageUrl);
                dialog.dismiss();
            }
        });

        // Once shown, the sheet is forced to fully expanded so every option is visible instead of
        // the peek height.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet =
                        ((BottomSheetDialog) dialog).findViewById
                                (R.id.design_bottom_sheet);

                BottomSheetBehavior.from(bottomSheet)
                        .setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (dialog.isShowing()) {
            dialog.dismiss();
        } else {
            dialog.show();
        }
    }
    @Override
    public void pageErrorListener(X5Browser browser, String webUrl, int errorCode) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        showErrorView();
    }

    @Override
    public void pageReadyListener(X5Browser browser, String webUrl) {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // The error view is hidden only if it was ever inflated and the browser is on screen.
        if(browser.isShown()&&errorView!=null){
            errorView.setVisibility(View.GONE);
        }

        if(TextUtils.isEmpty(titleText)){
            String title =browser.getTitle();
            if(titleView!=null){
                titleView.setText(title);
            }
        }
    }

    @Override
    public void pageStartedListener(X5Browser browser, String webUrl, Bitmap bitmap) {

        // A network type of 0 is treated as offline: a toast and the error view replace the
        // loading dialog.
        if (AppUtils.getNetworkType(this)==0){
            AppUtils.showToast(this,"暂无网络");
            showErrorView();
        }else if(loadingDialog!=null){
            loadingDialog.show();
        }
    }

    @Override
    public void pageBeforeStartListeners(X5Browser browser, String url) {

    }
}
