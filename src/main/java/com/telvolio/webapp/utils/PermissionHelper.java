/*
 * Asks for runtime permissions and reports the outcome through a PermissionListener.
 * requestPermissions checks current grants and asks only for the missing ones, while
 * handlePermissionsResult turns the system's answer into onGranted or onDenied with the denied
 * names. The activity must pass its permission results on to handlePermissionsResult, or the
 * listener never hears about a request that needed a prompt. showDeniedDialog works on its own,
 * sending the user to the app's settings page.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.telvolio.webapp.browser.listeners.PermissionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请, 结果交给 PermissionListener
 */
public class PermissionHelper {

    /**
     * 选图识别二维码 (10127): MainActivity.onRequestPermissionsResult 自己处理, 这里不再分发
     */
    private static final int REQUEST_PICK_IMAGE = 10127;

    public PermissionHelper() {
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionListener listener,
                                   int requestCode) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // When every permission is already granted, onGranted fires at once, synchronously,
            // and no system prompt appears.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted(requestCode);
        } else {
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public void handlePermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                        PermissionListener listener) {
        // For this code the listener is not called at all.
        if (requestCode == REQUEST_PICK_IMAGE) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // grantResults lines up with permissions by index, so index i names the permission it
        // refers to.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // For example, results [granted, denied] for [camera, audio] lead to onDenied with
        // [audio].
        if (grantResults.length > 0 && denied.isEmpty()) {
            listener.onGranted(requestCode);
        } else {
            // 没有结果 (申请被取消) 也按拒绝处理
            listener.onDenied(grantResults.length > 0 ? denied : Arrays.asList(permissions), requestCode);
        }
    }

    /**
     * 权限被拒绝时提示去设置中开启; requestCode 为 -1 时不等待结果
     */
    public static void showDeniedDialog(final Activity activity, String name, final int requestCode) {
        new AlertDialog.Builder(activity)
                .setMessage("需要您开启" + name + "权限!")
                .setNegativeButton("取消", null)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        // Any other code comes back through onActivityResult when the user returns
                        // from settings, so the caller can check again.
                        if (requestCode != -1) {
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                })
                .create()
                .show();
    }
}
