/*
 * Checks storage permission and, when it is missing, either asks the system or shows a dialog
 * pointing to the app settings. A preference flag records that the request was made at least once;
 * together with shouldShowRequestPermissionRationale this separates a first request from one the
 * user has blocked. Only an already granted write permission returns true; any other outcome
 * arrives later through the activity's permission or activity result.
 */
package com.telvolio.webapp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 存储权限检查 (保存图片、识别图中二维码)
 */
public class PermissionUtils {

    private static final String STORAGE_KEY = "permission_storage_key";

    /**
     * @param showDialog   已被拒绝且不再询问时, 是否提示去设置中开启
     * @param requestCode  申请权限的请求码
     * @param settingsCode 打开设置页的请求码
     * @return 已有权限时返回 true
     */
    public static boolean checkPermission(final Activity activity, boolean showDialog, int requestCode,
                                          final int settingsCode) {
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The flag is empty until the first request and holds "1" afterwards.
        String asked = (String) PreferenceUtils.get(activity, STORAGE_KEY, "");
        // Asks again when never asked before, when the system still allows a rationale, or when
        // the caller wants no dialog; only a blocked, previously asked request with showDialog
        // true gets the settings dialog.
        if (TextUtils.isEmpty(asked)
                || activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || !showDialog) {
            PreferenceUtils.put(activity, STORAGE_KEY, "1");
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            new AlertDialog.Builder(activity)
                    .setMessage("需要您开启存储权限!")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivityForResult(intent, settingsCode);
                        }
                    })
                    .create()
                    .show();
        }
        return false;
    }
}
