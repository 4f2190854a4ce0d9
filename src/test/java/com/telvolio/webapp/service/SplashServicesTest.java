/*
 * Runs three background services by calling onHandleIntent directly on the test thread: the ad
 * downloader, the blocked-host list updater and the cache cleaner. The shared AppConfig's URLs are
 * pointed at a MockWebServer. Results are read back from PreferenceUtils, from files on disk and
 * from the main screen's WebViewClient.
 */
package com.telvolio.webapp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class SplashServicesTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppConfig config = AppConfig.getInstance(app);
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void adServiceDownloadsTheAdFileAndStoresItsJsonAndPathForTheNextLaunch() throws Exception {
        byte[] image = {1, 2, 3, 4};
        // The ad JSON names the server's own /files/ad.png as its source, so the service's second
        // request takes the image from the same queue.
        String json = "{\"code\":\"200\",\"datas\":{\"is_video\":0,\"ad_delay_time\":3000,"
                + "\"ad_url\":\"https://ad.example.com/\",\"ad_src\":\"" + server.url("/files/ad.png") + "\"}}";
        server.enqueue(new MockResponse().setBody(json));
        server.enqueue(new MockResponse().setBody(new Buffer().write(image)));
        config.adApiUrl = server.url("/ad").toString();

        // Calling onHandleIntent directly runs the work synchronously, so the requests and stored
        // values can be checked right after it returns.
        Robolectric.buildIntentService(DownloadAdveService.class).create().get().onHandleIntent(new Intent());

        assertEquals("/ad", server.takeRequest().getPath());
        assertEquals("/files/ad.png", server.takeRequest().getPath());
        // The raw ad JSON is stored under advObject, and the downloaded file's path under advName.
        assertEquals(json, PreferenceUtils.get(app, "advObject", ""));
        File file = new File((String) PreferenceUtils.get(app, "advName", ""));
        assertEquals(app.getExternalCacheDir(), file.getParentFile());
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void filterIpServiceStoresTheListAndTheWebClientRefusesItsHosts() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"vno\":\"2\",\"ips\":[\"blocked.example.com\",\"192.0.2.10\"]}"));
        config.filterIpUrl = server.url("/filterip").toString();
        // The current version goes out as the vno query parameter, and the vno in the response
        // replaces the stored filter_vno.
        Intent intent = new Intent().putExtra("vno", "1");

        Robolectric.buildIntentService(UpdateFilterIpService.class, intent).create().get().onHandleIntent(intent);

        assertEquals("/filterip?vno=1", server.takeRequest().getPath());
        assertEquals("2", PreferenceUtils.get(app, "filter_vno", "0"));
        MainActivity main = AppTestSupport.startMain();
        WebView view = AppTestSupport.webView(main);
        // Listed hosts, whether a name or an IP, make shouldOverrideUrlLoading return true; other
        // hosts return false.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://blocked.example.com/a"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://192.0.2.10/"));
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://m.example.com/b"));
    }

    @Test
    public void cacheClearServiceEmptiesTheCache() throws Exception {
        File webCache = new File(app.getCacheDir(), "WebView/Default/cache.bin");
        webCache.getParentFile().mkdirs();
        Files.write(webCache.toPath(), new byte[]{1});

        Robolectric.buildIntentService(CacheClearService.class).create().get().onHandleIntent(new Intent());

        // Counting entries rather than files checks that the nested WebView folders are removed
        // too.
        assertEquals(0, app.getCacheDir().list().length);
    }
}
