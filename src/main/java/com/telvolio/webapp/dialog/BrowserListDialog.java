/*
 * Shows a list of the browser apps that AppUtils.getBrowserList finds, and opens the stored URL in
 * the one the user taps. It does this with an explicit ACTION_VIEW intent aimed at that browser's
 * activity. The URL lives in a field and is read only at tap time, so setUrl may run before or
 * after showDialog.
 */
package com.telvolio.webapp.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.app.FragmentManager;

import com.telvolio.webapp.utils.AppUtils;

import java.util.List;

/**
 * 列出手机上的浏览器, 用选中的浏览器打开网址
 */
public class BrowserListDialog extends DialogFragment {

    private String mUrl;

    /**
     * 网址在点击时才读取, 可在显示后设置
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    public void showDialog(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // The same list backs both the labels and the click handler, so the index which in onClick
        // matches names[which].
        final List<ResolveInfo> browsers = AppUtils.getBrowserList(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("选择浏览器")
                .setNegativeButton("取消", null);
        // A null or empty list gets a message and only the cancel button, with no items to pick.
        if (browsers == null || browsers.isEmpty()) {
            builder.setMessage("您的手机没有安装浏览器");
        } else {
            PackageManager packageManager = context.getPackageManager();
            CharSequence[] names = new CharSequence[browsers.size()];
            for (int i = 0; i < browsers.size(); i++) {
                names[i] = browsers.get(i).loadLabel(packageManager);
            }
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openUrl(context, browsers.get(which));
                }
            });
        }
        return builder.create();
    }

    private void openUrl(Context context, ResolveInfo browser) {
        // With no URL set, the tap closes the list without opening anything.
        if (mUrl == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
        // setClassName pins the intent to the chosen package and activity, so the system shows no
        // chooser of its own. If that activity cannot be found, startActivity throws
        // ActivityNotFoundException, which is answered with a toast.
        intent.setClassName(browser.activityInfo.packageName, browser.activityInfo.name);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(context, "无法打开浏览器");
        }
    }
}
