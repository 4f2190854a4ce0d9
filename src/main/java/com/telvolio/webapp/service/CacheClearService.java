/*
 * On each start, deletes everything inside the app's internal cache directory, depth first, while
 * keeping the directory itself.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

/**
 * 启动时清理网页缓存 (应用内部缓存目录, 含 WebView/X5 的缓存), 完成后自动停止
 */
public class CacheClearService extends IntentService {

    public CacheClearService() {
        super("CacheClearService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                delete(file);
            }
        }
    }

    private void delete(File file) {
        // listFiles returns null for plain files, ending the recursion; children go first because
        // a directory must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
