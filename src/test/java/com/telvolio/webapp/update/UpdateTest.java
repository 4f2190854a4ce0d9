package com.telvolio.webapp.update;

import static com.telvolio.webapp.AppTestSupport.idle;
import static com.telvolio.webapp.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    private final MockWebServer server = new MockWebServer();
    private final File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** The update routes: the check sends the app on to the update request, which offers version vNo. */
    private MainActivity startWithUpdate(final int vNo) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/check")) {
                    return new MockResponse().setBody("{\"code\":\"200\"}");
                }
                if (path.equals("/update")) {
                    return new MockResponse().setBody("{\"code\":\"201\",\"msg\":\"修复问题\",\"datas\":{\"force\":\"2\","
                            + "\"v_no\":" + vNo + ",\"path\":\"" + server.url("/app.apk") + "\"}}");
                }
                return new MockResponse().setBody("APK-BYTES");
            }
        });
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppConfig.getInstance(app).updateApiUrl = server.url("/check").toString();
        AppConfig.getInstance(app).updateUrl = server.url("/update").toString();
        return startMain();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void newerVersionShowsTheDialogWhoseButtonDownloadsAndInstalls() throws Exception {
        int versionCode = AppUtils.getVersionCode(RuntimeEnvironment.getApplication());
        StringBuilder log = new StringBuilder();
        Handler logged = new Handler() {
            @Override public void publish(LogRecord record) { log.append(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(logged);
        MainActivity main = startWithUpdate(versionCode + 1);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(logged);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "修复问题"));
        assertFalse(log.toString().contains("修复问题")); // a release build logs no bodies

        findText(dialog.getWindow().getDecorView(), "马上更新").performClick();
        assertEquals(120, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(120, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        await(() -> shadowOf(main.getApplication()).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(main.getApplication()).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals("APK-BYTES", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertEquals(String.valueOf(versionCode + 1), PreferenceUtils.get(main, "updateVersionCode", ""));
    }

    @Test
    public void equalVersionRemovesAStaleApk() throws Exception {
        Files.write(apk.toPath(), new byte[]{1});
        startWithUpdate(AppUtils.getVersionCode(RuntimeEnvironment.getApplication()));

        await(() -> !apk.exists());

        assertFalse(apk.exists());
        assertEquals(2, server.getRequestCount());
    }
}
