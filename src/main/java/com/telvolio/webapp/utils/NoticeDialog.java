/*
 * All the work happens in the constructor, and the object keeps nothing afterwards. Outside
 * launch, or when noticeUrl is empty, it returns at once.
 */
package com.telvolio.webapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.constants.AppConstants;

/**
 * 公告提示。启动时 (showOnLaunch = true) 若设置了公告 (AppConstants.noticeTitle/noticeUrl)
 * 弹出提示, "查看" 打开公告页; 其他调用处自己已打开公告页, 这里不再弹出。
 */
public class NoticeDialog {

    public NoticeDialog(final Context context, boolean showOnLaunch) {
        // A notice title alone is not enough; without noticeUrl nothing is shown.
        if (!showOnLaunch || TextUtils.isEmpty(AppConstants.noticeUrl)) {
            return;
        }
        // The dialog's own title is fixed, so the notice title becomes the message and also the
        // title extra for the web page.
        final String title = TextUtils.isEmpty(AppConstants.noticeTitle) ? "公告" : AppConstants.noticeTitle;
        new AlertDialog.Builder(context)
                .setTitle("公告")
                .setMessage(title)
                .setNegativeButton("关闭", null)
                .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("titleText", title);
                        // noticeUrl is read when the button is tapped, so a value changed after
                        // the dialog was built is the one opened.
                        intent.putExtra("url", AppConstants.noticeUrl);
                        context.startActivity(intent);
                    }
                })
                .show();
    }
}
