/*
 * Gathers independent static helpers used across the app: configuration and manifest reads, colour
 * and unit conversion, toasts from any thread, device, package and network queries, brightness and
 * volume, file sizes and saving, clipboard, URL wildcard matching, and system intents for cropping
 * and installing. The methods keep no state of their own, and many wrap a single platform call
 * with a fallback value instead of an exception.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.PhoneInfoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class AppUtils {

    /**
     * Request code given to startActivityForResult by cropImage; the crop result comes back to the
     * calling Activity's onActivityResult with this code.
     */
    private static final int REQUEST_CROP = 10129;

    /**
     * 是否使用系统 WebView (LocalBrowser); false 时使用 X5 (webViewType 为 "1")
     */
    public static boolean isLocalWebview(Context context) {
        // Any webViewType other than "1", including null, selects the system WebView.
        return !"1".equals(AppConfig.getInstance(context).webViewType);
    }

    /**
     * 是否为可调试的版本 (只有这时记录网络内容、允许远程调试网页)
     */
    public static boolean isDebuggable(Context context) {
        // Reads the debuggable flag from the installed application's info, so it follows the
        // manifest flag, not any runtime setting.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 读取 AndroidManifest 中 application 的 meta-data, 没有或类型不符时返回 null
     */
    public static <T> T getMetaData(Context context, String key, Class<T> clazz) {
        try {
            // GET_META_DATA is needed; without it info.metaData is null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // isInstance is false for null, so a missing key and a value of another type both give
            // null; e.g. an integer meta-data value read with String.class returns null.
            return clazz.isInstance(value) ? clazz.cast(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getMetaDataInt(Context context, String key, Class<Integer> clazz) {
        Integer value = getMetaData(context, key, clazz);
        // A missing or non-integer value becomes 0, so a stored 0 cannot be told apart from an
        // absent key.
        return value == null ? 0 : value;
    }

    /**
     * 透明度 (0-255) 是否有效且小于 255 (即半透明)
     */
    public static boolean isValidAlpha(String alpha) {
        // isDigitsOnly rejects signs and decimal points, so "-1" and "0.5" are invalid before
        // parsing.
        if (TextUtils.isEmpty(alpha) || !TextUtils.isDigitsOnly(alpha)) {
            return false;
        }
        try {
            // Parsing can still fail on digit strings beyond int range, such as "99999999999",
            // which the catch turns into false.
            int value = Integer.parseInt(alpha);
            // 255 is excluded: "128" is true, "255" is false.
            return value >= 0 && value < 255;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static int setColorAlpha(int color, int alpha) {
        // Keeps the RGB channels and replaces only alpha; e.g. 0xFF336699 with alpha 128 gives
        // 0x80336699.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * 状态栏文字图标深色 (dark = true) 或浅色
     */
    public static void setStatusBarMode(Window window, boolean dark) {
        View decor = window.getDecorView();
        // Starts from the current flags so other system UI bits are kept; only the
        // light-status-bar bit is set or cleared.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5, which
        // becomes 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 提示, 可在任意线程调用
     */
    public static void showToast(final Context context, final String msg) {
        // Toasts need a Looper thread, so calls from other threads are posted through
        // HandlerHolder's handler instead of shown directly.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            HandlerHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 0 无网络, 1 wifi, 2 2G, 3 3G, 4 4G, 5 未知
     */
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    /**
     * 设备号 (ANDROID_ID)
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID becomes an empty string, so callers never get null.
        return id == null ? "" : id;
    }

    /**
     * 打开系统裁剪 (请求码 10129), 返回裁剪结果保存的 Uri
     */
    public static Uri cropImage(Activity activity, Uri uri) {
        // Falls back to the internal cache directory when external storage is unavailable and
        // getExternalCacheDir returns null.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        // The millisecond timestamp gives each call its own output file name.
        Uri output = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // With return-data false the crop tool writes to EXTRA_OUTPUT instead of returning a
        // bitmap, and the returned Uri is where the caller reads the result after
        // onActivityResult.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "JPEG");
        // Lets the crop activity read the source Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
        return output;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 and an empty name are the fallbacks when the package cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Compares fully qualified class names, so only the exact service class counts as a
            // match.
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 配置值是否开启: 非空且不为 "0"
     */
    public static boolean isValid(String value) {
        // E.g. "1" and "true" count as on; null, "" and "0" count as off.
        return !TextUtils.isEmpty(value) && !"0".equals(value);
    }

    /**
     * 不透明度 0-1 转为透明度 0-255, 如 "0.5" -> "127"; 不是数字时返回 "0"
     */
    public static String toAlphaValue(String opacity) {
        try {
            // The cast truncates: "0.5" gives 127.5, then 127, and "1" gives 255; values outside
            // 0-1 are not clamped, so "2" gives "510".
            return String.valueOf((int) (Float.parseFloat(opacity) * 255));
        } catch (NumberFormatException | NullPointerException e) {
            return "0";
        }
    }

    /**
     * js 传入的 0-1 转为 0-255, 同 toAlphaValue
     */
    public static String toBrightnessValue(String value) {
        return toAlphaValue(value);
    }

    public static boolean isNumeric(String value) {
        // Accepts unsigned integers or decimals after trimming: " 0.8 " passes, while "-1", ".5"
        // and "1e3" do not.
        return value != null && Pattern.matches("\\d+(\\.\\d+)?", value.trim());
    }

    /**
     * 复制并提示
     */
    public static void copyText(Context context, String text) {
        copyToClipboard(context, text);
        showToast(context, "复制成功");
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 可以打开网页的应用 (浏览器)
     */
    public static List<ResolveInfo> getBrowserList(Context context) {
        // Asks which activities can view a bare http URI in the browsable category, which is how
        // browsers are found.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Empty names return false without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // Does nothing when the package is not installed or has no launcher activity, since the
        // intent is then null.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK allows starting from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
            return "";
        }
        // getSSID usually wraps the name in double quotes, and may return a placeholder when
        // location permission is missing.
        return wifiManager.getConnectionInfo().getSSID();
    }

    /**
     * 当前窗口亮度, value 为 0-1
     */
    public static void setWindowBrightness(Activity activity, String value) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // Only this window changes; a value outside 0-1 is passed on as is, and text that is
            // not a number is logged and ignored.
            params.screenBrightness = Float.parseFloat(value);
            window.setAttributes(params);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统亮度, value 为 0-1 (需要 WRITE_SETTINGS)
     */
    public static void setBrightness(Activity activity, String value) {
        // Non-numeric text is rejected before any setting is written; the mode is switched to
        // manual first so automatic brightness does not override the written level.
        if (!isNumeric(value)) {
            return;
        }
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // E.g. "0.5" becomes 127 through toBrightnessValue.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                Integer.parseInt(toBrightnessValue(value)));
    }

    /**
     * 系统亮度 0-255
     */
    public static int getSystemBrightness(Context context) {
        // 0 is returned when the setting cannot be read.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public static long getCacheSize(File file) {
        // Sums the sizes of all files under a directory recursively; a null or missing file gives
        // 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles is null on an I/O error or missing permission; such a directory counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getCacheSize(child);
            }
        }
        return size;
    }

    /**
     * 系统音量, 当前值/最大值 (0-1)
     */
    public static float getSystemVolume(Context context) {
        return getVolume(context, AudioManager.STREAM_SYSTEM);
    }

    /**
     * 媒体音量, 当前值/最大值 (0-1)
     */
    public static float getMusicVolume(Context context) {
        return getVolume(context, AudioManager.STREAM_MUSIC);
    }

    private static float getVolume(Context context, int stream) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(stream);
        // Guards against a zero maximum; e.g. level 5 of 15 gives about 0.333.
        return max <= 0 ? 0 : (float) audioManager.getStreamVolume(stream) / max;
    }

    public static PhoneInfoModel getPhoneInfo(Context context) {
        PhoneInfoModel model = new PhoneInfoModel();
        model.setBrand(Build.BRAND);
        model.setModel(Build.MODEL);
        model.setVersion(Build.VERSION.RELEASE);
        // The IMEI field is filled with ANDROID_ID, not a hardware identifier.
        model.setImei(getDeviceId(context));
        return model;
    }

    /**
     * 保存 "data:image/...;base64," 格式的图片
     */
    public static void saveBase64Image(String data, String path) throws IOException {
        // Everything after the first comma is taken as Base64; a string with no comma is decoded
        // whole, because indexOf gives -1 and substring then starts at 0.
        String base64 = data.substring(data.indexOf(",") + 1);
        // Base64.decode throws IllegalArgumentException on bad input, before the file is created.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public static boolean isVideo(String path) {
        if (path == null) {
            return false;
        }
        // Locale.ROOT keeps lowercasing independent of the device language; matching is by suffix
        // only, so "A.MP4" counts as a video.
        String lower = path.toLowerCase(Locale.ROOT);
        String[] videoTypes = {".mp4", ".3gp", ".avi", ".mkv", ".mov", ".wmv", ".flv", ".rmvb", ".webm", ".m4v"};
        for (String type : videoTypes) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 本地文件的 Uri (MainApplication 已放开 StrictMode 的 file:// 限制)
     */
    public static Uri getFileUri(Context context, String path, boolean isImage) {
        return Uri.fromFile(new File(path));
    }

    /**
     * 地址匹配, pattern 中 * 匹配任意字符
     */
    public static boolean matchUrl(String pattern, String url) {
        if (pattern == null || url == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        String[] parts = pattern.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            // Literal parts are quoted so dots, question marks and other regex characters in URLs
            // match only themselves.
            regex.append(Pattern.quote(parts[i]));
        }
        return Pattern.matches(regex.toString(), url);
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
