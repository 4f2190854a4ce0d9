/*
 * Drives the main screen's page bridge through file downloads, image saving from a long press, the
 * video player and background audio. Each test checks what reaches the page, the disk and the
 * notification list. Downloads are served by a MockWebServer. The bridge call records a
 * DownloadFileExcutorService start, runDownload runs that service by hand, and await polls until
 * the page's javascript callback shows up as the last loaded URL. The After method shuts the
 * server down after every test.
 */
package com.telvolio.webapp.media;

import static com.telvolio.webapp.AppTestSupport.bridge;
import static com.telvolio.webapp.AppTestSupport.idle;
import static com.telvolio.webapp.AppTestSupport.lastUrl;
import static com.telvolio.webapp.AppTestSupport.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Environment;
import android.webkit.WebView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.service.DownloadFileExcutorService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    /**
     * A fresh server for each test instance; the tests that use it set up their responses or
     * dispatcher before calling start.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Checks the condition before each sleep, so a condition already true returns at once.
     * Otherwise it polls at most 100 times, 50 ms apart with idle(50) in between, and gives up
     * silently after about five seconds; the caller's next assertion reports a timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /** Runs the DownloadFileExcutorService the page's call started; returns the page's answer. */
    private static String runDownload(MainActivity main, String callback) throws Exception {
        // Builds a new service from the intent the shadow application recorded for the bridge call
        // and runs one start command on it. The wait matches the callback name by prefix, so
        // either a '1' or a '0' answer ends it.
        Robolectric.buildService(DownloadFileExcutorService.class,
                shadowOf(main.getApplication()).getNextStartedService()).create().startCommand(0, 0);
        await(() -> lastUrl(main).startsWith("javascript:" + callback));
        return lastUrl(main);
    }

    @Test
    public void downloadFileLandsInTheAppDirAndAnswersThePage() throws Exception {
        // One queued body; the saved name report.txt is the last segment of the URL path, as the
        // file check below shows.
        server.enqueue(new MockResponse().setBody("file body"));
        server.start();
        MainActivity main = startMain();

        // The two-argument form takes no folder, and the file lands in a folder named after the
        // package under external storage.
        bridge(main).downloadFile(server.url("/files/report.txt").toString(), "onDownload");
        idle(100);

        // '1' is the success answer, and the callback name must match the one passed to
        // downloadFile for the wait to end.
        assertEquals("javascript:onDownload('1')", runDownload(main, "onDownload"));
        File file = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + "/report.txt");
        assertEquals("file body", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the one download.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    /**
     * The 64 KB body is sent in 1024-byte chunks, throttled to 8 KB per 100 ms, so it would take
     * about 800 ms in full; the socket is cut before the body is complete.
     */
    @Test
    public void failedDownloadsAnswerFailureAndEndTheirNotification() throws Exception {
        // the connection drops halfway through the body
        server.enqueue(new MockResponse().setChunkedBody(new Buffer().write(new byte[64 * 1024]), 1024)
                .throttleBody(8 * 1024, 100, TimeUnit.MILLISECONDS).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        server.start();
        MainActivity main = startMain();

        bridge(main).downloadFile(server.url("/files/big.bin").toString(), "onBroken");
        idle(100);
        // A broken transfer still calls back, with '0'.
        assertEquals("javascript:onBroken('0')", runDownload(main, "onBroken"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The notification left behind has FLAG_ONGOING_EVENT cleared, so it is no longer pinned
        // as a running task.
        assertEquals(0, shadowOf(manager).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT);

        // The three-argument form, with a folder that climbs out using "..". It answers '0', and
        // because the request count stays at 1, no request for /a.txt ever reaches the server.
        bridge(main).downloadFile(server.url("/a.txt").toString(), "../../outside", "onDownload");
        idle(100);

        assertEquals("javascript:onDownload('0')", runDownload(main, "onDownload"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void downloadIntoNestedFoldersWithALongNameAndARestartWithoutIntent() throws Exception {
        // 46 characters and no extension; the assertion below expects the saved file to carry this
        // exact name.
        String name = "report-without-any-suffix-and-over-forty-chars";
        server.enqueue(new MockResponse().setBody("nested body"));
        server.start();
        MainActivity main = startMain();

        // With a folder given, the path is relative to the external storage root rather than to
        // the package folder.
        bridge(main).downloadFile(server.url("/files/" + name).toString(), "Download/a/b", "onSaved");
        idle(100);

        assertEquals("javascript:onSaved('1')", runDownload(main, "onSaved"));
        File file = new File(Environment.getExternalStorageDirectory(), "Download/a/b/" + name);
        assertEquals("nested body", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // the system restarts the sticky service with no intent
        Robolectric.buildService(DownloadFileExcutorService.class).create().get().onStartCommand(null, 0, 1);
    }

    @Test
    public void aDownloadStartedWhileAnotherIsQueuedWaitsItsTurn() throws Exception {
        // Paths starting with /c get 1 KB and all others 16 KB, throttled to 4 KB per 150 ms. That
        // means a and b each take four chunks, about 600 ms, while c fits in one chunk.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                int kb = request.getPath().startsWith("/c") ? 1 : 16;
                return new MockResponse().setBody(new Buffer().write(new byte[kb * 1024]))
                        .throttleBody(4 * 1024, 150, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        MainActivity main = startMain();
        // One controller is built from the first intent and reused through withIntent, so all
        // three start commands reach the same service instance.
        ServiceController<DownloadFileExcutorService> service = null;
        for (String name : new String[]{"a", "b", "c"}) {
            bridge(main).downloadFile(server.url("/" + name + ".bin").toString(), "on" + name);
            idle(100);
            Intent intent = shadowOf(main.getApplication()).getNextStartedService();
            service = service == null ? Robolectric.buildService(DownloadFileExcutorService.class, intent).create()
                    : service.withIntent(intent);
            service.startCommand(0, 0);
            if (name.equals("b")) { // a is done and b runs when c is asked for
                await(() -> lastUrl(main).equals("javascript:ona('1')"));
            }
        }
        // c is the last one queued, so its answer comes after the others.
        await(() -> lastUrl(main).equals("javascript:onc('1')"));

        assertEquals("javascript:onc('1')", lastUrl(main));
        File b = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + "/b.bin");
        // b.bin holding all 16384 bytes by the time c has answered shows b was written in full.
        assertEquals(16 * 1024, b.length());
    }

    @Test
    public void longPressSaveImageDownloadsIntoTheAppFolder() throws Exception {
        // An 8 by 8 ARGB bitmap compressed to PNG; the same bytes are served and later compared
        // with the saved file.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        WebView view = AppTestSupport.webView(main);
        // The shadow's hit test result makes the long press look like it landed on an image at the
        // server's URL.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                server.url("/img/photo.png").toString()));

        main.getWebFragment().onLongClick(view); // as the WebView engine reports a long press
        // The save action in the dialog that the long press opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.saveImage).performClick();

        File file = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + "/photo.png");
        // The expected toast is a fixed prefix followed by the absolute path of the saved file;
        // the wait below polls for exactly that text.
        String toast = "图片路径：" + file.getAbsolutePath();
        await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The saved file must match the served PNG byte for byte.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(file.toPath()));
    }

    /**
     * Calls the bridge with a fixed title, runs idle(100), then pops the next activity started for
     * a result, which is null if none was started.
     */
    private static IntentForResult openVideo(MainActivity main, String url) {
        bridge(main).openVideo(url, "片名");
        idle(100);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void openVideoTwiceOpensThePlayerTwice() {
        MainActivity main = startMain();

        IntentForResult first = openVideo(main, "https://media.example/a.mp4");
        assertEquals(2000, first.requestCode);
        assertEquals("com.jsyh.video.VideoActivity", first.intent.getComponent().getClassName());
        assertEquals("片名", first.intent.getStringExtra("title"));
        // The player's result is delivered before the second call, and the second call must start
        // the player again with the new URL in its url extra.
        shadowOf(main).receiveResult(first.intent, Activity.RESULT_OK, null);

        IntentForResult second = openVideo(main, "https://media.example/b.mp4");
        assertEquals("https://media.example/b.mp4", second.intent.getStringExtra("url"));
    }

    @Test
    public void audioBackstageKeepsThePageAudioWhenTheScreenPauses() {
        // Built through a controller rather than startMain so the test can drive pause itself.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        // Background audio is switched on with "1" before the pause. The assertion then expects no
        // audio focus request at all.
        bridge(controller.get()).audioBackstage("1");

        controller.pause();

        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        assertNull("the paused page leaves the audio focus alone", shadowOf(audio).getLastAudioFocusRequest());
    }
}
