// Stand-in for droidninja.filepicker.FilePickerActivity (FilePicker 2.1.x); not the library's code.
// Has no screen of its own: it opens the system picker and hands back the chosen files as paths under
// "SELECTED_PHOTOS" (see FilePickerBuilder). Needs a manifest entry, e.g.
// <activity android:name="droidninja.filepicker.FilePickerActivity" android:theme="@android:style/Theme.Translucent.NoTitleBar"/>
package droidninja.filepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FilePickerActivity extends Activity {

    static final String EXTRA_MAX_COUNT = "max_count";
    static final String EXTRA_IMAGES = "pick_images";
    static final String EXTRA_VIDEOS = "pick_videos";

    private static final int REQUEST_SYSTEM_PICKER = 1;

    private int mMaxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        if (savedInstanceState != null) {
            return;
        }
        boolean images = getIntent().getBooleanExtra(EXTRA_IMAGES, true);
        boolean videos = getIntent().getBooleanExtra(EXTRA_VIDEOS, false);
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        picker.addCategory(Intent.CATEGORY_OPENABLE);
        if (images && videos) {
            picker.setType("*/*");
            picker.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            picker.setType(videos ? "video/*" : "image/*");
        }
        picker.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMaxCount > 1);
        try {
            startActivityForResult(picker, REQUEST_SYSTEM_PICKER);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICKER) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount() && uris.size() < mMaxCount; i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // content:// 要复制成文件, 放到后台做
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = new ArrayList<>();
                for (Uri uri : uris) {
                    String path = toPath(uri);
                    if (path != null) {
                        paths.add(path);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (paths.isEmpty()) {
                            setResult(RESULT_CANCELED);
                        } else {
                            Intent result = new Intent();
                            result.putStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, paths);
                            setResult(RESULT_OK, result);
                        }
                        finish();
                    }
                });
            }
        }, "file-picker").start();
    }

    private String toPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        File dir = new File(getCacheDir(), "filepicker");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + displayName(uri));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    // 保留原文件名(含扩展名), 调用方按扩展名区分图片和视频
    private String displayName(Uri uri) {
        String name = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return TextUtils.isEmpty(name) ? "file" : name.replace('/', '_');
    }
}
