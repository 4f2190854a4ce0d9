package com.telvolio.webapp.media;

import static com.telvolio.webapp.AppTestSupport.startMain;
import static com.telvolio.webapp.AppTestSupport.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.WebView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDownloadTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void longPressSaveImageDownloadsIntoTheAppFolder() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        WebView view = webView(main);
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                server.url("/img/photo.png").toString()));

        main.getWebFragment().onLongClick(view); // as the WebView engine reports a long press
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.saveImage).performClick();

        File file = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + "/photo.png");
        for (int i = 0; i < 100 && !("图片路径：" + file.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            AppTestSupport.idle(50);
        }
        assertEquals("图片路径：" + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(file.toPath()));
    }
}
