package com.telvolio.webapp.media;

import static com.telvolio.webapp.AppTestSupport.bridge;
import static com.telvolio.webapp.AppTestSupport.idle;
import static com.telvolio.webapp.AppTestSupport.lastUrl;
import static com.telvolio.webapp.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Runs the started DownloadFileExcutorService and waits for the page's answer. */
    private static String runDownload(MainActivity main, String callback) throws Exception {
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertNotNull(started);
        Robolectric.buildService(DownloadFileExcutorService.class, started).create().startCommand(0, 0);
        for (int i = 0; i < 100; i++) {
            String url = lastUrl(main);
            if (url != null && url.startsWith("javascript:" + callback)) {
                return url;
            }
            Thread.sleep(50);
        }
        return lastUrl(main);
    }

    @Test
    public void downloadFileLandsInTheAppDirAndAnswersThePage() throws Exception {
        server.enqueue(new MockResponse().setBody("file body"));
        server.start();
        MainActivity main = startMain();
        String url = server.url("/files/report.txt").toString();

        bridge(main).downloadFile(url, "onDownload");
        idle(100);

        assertEquals("javascript:onDownload('1')", runDownload(main, "onDownload"));
        File file = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + "/report.txt");
        assertEquals("file body", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void downloadFileToAPathOutsideStorageAnswersFailure() throws Exception {
        server.start();
        MainActivity main = startMain();

        bridge(main).downloadFile(server.url("/a.txt").toString(), "../../outside", "onDownload");
        idle(100);

        assertEquals("javascript:onDownload('0')", runDownload(main, "onDownload"));
        assertEquals(0, server.getRequestCount());
    }
}
