/*
 * Starts QR scanning in a separate activity and decodes QR codes from images with ZXing. The image
 * overloads load a bitmap on a new thread from a content Uri, an http(s) URL fetched with OkHttp,
 * or a file path. They pass it to decode and broadcast the text under LONG_CLICK_IMAGE_ACTION.
 * Caught load failures and failed decodes still broadcast, with a null result.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 二维码: 扫码 (请求码 1000) 与识别图片中的二维码 (广播 LongClickImage, result 为 null 表示没有识别到)
 */
public class QRCodeComponent {

    public static final String LONG_CLICK_IMAGE_ACTION = "com.momo.zxing.utils.LongClickImage";
    public static final int REQUEST_SCAN = 1000;

    /**
     * 打开扫码页, 结果 (extras "callback", "data") 回到 onActivityResult(1000)
     */
    public static void open(Activity activity, String callback) {
        // The callback travels in the intent so the scan result can hand it back in its extras.
        Intent intent = new Intent(activity, QRScanActivity.class);
        intent.putExtra("callback", callback);
        // The result returns to this activity's onActivityResult under REQUEST_SCAN.
        activity.startActivityForResult(intent, REQUEST_SCAN);
    }

    /**
     * 识别相册图片 (裁切后的 Uri)
     */
    public static void image(final Context context, final Uri uri) {
        // Reading and decoding run off the main thread, and the result arrives only by broadcast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    // decodeStream yields null for data that is not an image, and decode turns
                    // that into a null result.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException | SecurityException e) {
                    e.printStackTrace();
                }
                sendResult(context, decode(bitmap));
            }
        }).start();
    }

    /**
     * 识别网络图片 (http/https) 或本地图片文件
     */
    public static void image(final Context context, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    // The fetch runs on this worker thread, and try-with-resources closes the
                    // response. Non-2xx replies leave bitmap null. IllegalArgumentException covers
                    // URLs OkHttp cannot parse.
                    try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                        if (response.isSuccessful() && response.body() != null) {
                            byte[] bytes = response.body().bytes();
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        }
                    } catch (IOException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                } else if (url != null) {
                    // Any other non-null string is read as a local file path; a null url gives a
                    // null result.
                    bitmap = BitmapFactory.decodeFile(url);
                }
                sendResult(context, decode(bitmap));
            }
        }).start();
    }

    /**
     * @return 二维码内容, 没有识别到时为 null
     */
    public static String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, e.g. a 1000x800 image needs 800,000 ints.
        int[] pixels = new int[width * height];
        // The stride equals the width, so rows are packed back to back in the array.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for accuracy; CHARACTER_SET fixes how the content bytes are read
        // as text.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // ReaderException covers no code found as well as checksum and format errors, and each
            // of them yields null.
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private static void sendResult(Context context, String result) {
        Intent intent = new Intent(LONG_CLICK_IMAGE_ACTION);
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
