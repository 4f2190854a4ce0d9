// Stand-in for com.bumptech.glide.RequestBuilder (Glide 4); not the library's code.
// Resource ids are set directly (a gif resource under asGif() is decoded by ImageDecoder and played);
// files, paths and file:// URLs are decoded with BitmapFactory; http(s) URLs are fetched on a background thread
// and shown on the main thread. A failed load shows the error resource, if any. A later into() on the same
// ImageView replaces an earlier one still loading.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class RequestBuilder {

    private static final int MAX_SIZE = 2048;
    private static final int TIMEOUT = 15000;
    // 每个 ImageView 当前的请求, 只在主线程读写
    private static final Map<ImageView, RequestBuilder> sTargets = new WeakHashMap<>();

    private final Context mContext;
    private final boolean mAsGif;
    private Object mModel;
    private RequestOptions mOptions = new RequestOptions();

    RequestBuilder(Context context, boolean asGif) {
        mContext = context;
        mAsGif = asGif;
    }

    public RequestBuilder load(String url) {
        mModel = url;
        return this;
    }

    public RequestBuilder load(File file) {
        mModel = file;
        return this;
    }

    public RequestBuilder load(Integer resourceId) {
        mModel = resourceId;
        return this;
    }

    public RequestBuilder load(Object model) {
        mModel = model;
        return this;
    }

    public RequestBuilder apply(RequestOptions options) {
        mOptions = options;
        return this;
    }

    public void into(ImageView view) {
        // Nothing is cached, so each call decodes or downloads the image again. Glide keeps memory
        // and disk caches.
        sTargets.put(view, this);
        if (mModel instanceof Integer) {
            loadResource(view, (Integer) mModel);
            return;
        }
        String path = null;
        if (mModel instanceof File) {
            path = ((File) mModel).getAbsolutePath();
        } else if (mModel instanceof String) {
            String url = (String) mModel;
            if (url.startsWith("http://") || url.startsWith("https://")) {
                fetch(view, url);
                return;
            }
            path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        }
        if (path == null || path.isEmpty()) {
            showError(view);
            return;
        }
        // Files and paths are decoded right here on the calling thread, so into() returns only
        // after the bitmap is shown. Glide decodes off the main thread and shows the result later.
        show(view, decodeFile(path));
    }

    private void loadResource(ImageView view, int resId) {
        if (resId == 0) {
            showError(view);
            return;
        }
        // Only resource ids are animated under asGif, and only on API 28 or newer. A file or URL,
        // or a resource on an older API, is shown as a still image, unlike Glide, which plays GIFs
        // from any source.
        if (mAsGif && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(
                        ImageDecoder.createSource(mContext.getResources(), resId));
                view.setImageDrawable(drawable);
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
            } catch (IOException e) {
                showError(view);
            }
            return;
        }
        Bitmap bitmap = mOptions.isCenterCrop()
                ? BitmapFactory.decodeResource(mContext.getResources(), resId) : null;
        if (bitmap != null) {
            show(view, bitmap);
        } else {
            // 未裁切, 或不是位图(如 xml drawable)
            view.setImageResource(resId);
        }
    }

    private void fetch(final ImageView view, final String url) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    int code = conn.getResponseCode();
                    if (code >= 200 && code < 300) {
                        bitmap = decodeBytes(readAll(conn.getInputStream()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sTargets.get(view) == RequestBuilder.this) {
                            show(view, result);
                        }
                    }
                });
            }
        }, "glide-load");
        thread.setDaemon(true);
        thread.start();
    }

    private void show(ImageView view, Bitmap bitmap) {
        if (bitmap == null) {
            showError(view);
            return;
        }
        if (mOptions.isCenterCrop()) {
            int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            if (width > 0 && height > 0) {
                bitmap = centerCrop(bitmap, width, height);
            } else {
                // 尺寸未知, 交给 ImageView 裁切
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        view.setImageBitmap(bitmap);
    }

    private void showError(ImageView view) {
        if (mOptions.getErrorId() != 0) {
            view.setImageResource(mOptions.getErrorId());
        } else {
            view.setImageDrawable(null);
        }
    }

    // 按目标宽高比取位图中间一块
    private static Bitmap centerCrop(Bitmap src, int width, int height) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int cropWidth = srcWidth;
        int cropHeight = srcHeight;
        if ((long) srcWidth * height > (long) width * srcHeight) {
            cropWidth = Math.max(1, (int) ((long) srcHeight * width / height));
        } else {
            cropHeight = Math.max(1, (int) ((long) srcWidth * height / width));
        }
        if (cropWidth == srcWidth && cropHeight == srcHeight) {
            return src;
        }
        return Bitmap.createBitmap(src, (srcWidth - cropWidth) / 2, (srcHeight - cropHeight) / 2,
                cropWidth, cropHeight);
    }

    private static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap decodeBytes(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    // 大图按 2 的幂缩小, 长边不超过 MAX_SIZE
    private static int sampleSize(BitmapFactory.Options bounds) {
        // The sample doubles until the long side divided by it is at most MAX_SIZE. For example,
        // 5000 px tries 5000 and 2500, then stops at 1250 with sample 4. Glide instead downsamples
        // toward the size of the target view.
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longSide / sample > MAX_SIZE) {
            sample *= 2;
        }
        return sample;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
