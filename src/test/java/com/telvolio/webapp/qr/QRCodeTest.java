/*
 * Checks the three ways the page can ask for a QR code to be read: a picked and cropped photo, a
 * web image fetched by URL or by long press, and the camera scanner. Photo and web decoding answer
 * from another thread, so awaitAnswer polls the page's last URL. The scanner's answer comes
 * through an activity result and is checked straight away. Test images are real QR codes drawn by
 * qrPng, and web images come from a MockWebServer that the After method shuts down.
 */
package com.telvolio.webapp.qr;

import static com.telvolio.webapp.AppTestSupport.bridge;
import static com.telvolio.webapp.AppTestSupport.idle;
import static com.telvolio.webapp.AppTestSupport.lastUrl;
import static com.telvolio.webapp.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.component.QRCodeComponent;
import com.telvolio.webapp.component.QRScanActivity;
import com.telvolio.webapp.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** A PNG holding the text as a QR code, made with ZXing's writer. */
    private static byte[] qrPng(String text) throws Exception {
        // The UTF-8 hint keeps non-ASCII text, such as the Chinese test strings, intact through
        // the round trip. Each cell of the 240 by 240 matrix becomes one pixel: black where the
        // matrix bit is set, white elsewhere.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Waits for the decoding thread's broadcast to reach the page. */
    private static String awaitAnswer(MainActivity main, String prefix) throws Exception {
        // String.valueOf turns a null last URL into "null", so startsWith can run before anything
        // has loaded. It only sleeps, with no idle, up to 100 times 50 ms, then returns whatever
        // the last URL is.
        for (int i = 0; i < 100 && !String.valueOf(lastUrl(main)).startsWith(prefix); i++) {
            Thread.sleep(50);
        }
        return lastUrl(main);
    }

    @Test
    public void qrPhotoDecodesThePickedAndCroppedImageForThePage() throws Exception {
        // no phone-state request of the main screen's start in between
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = startMain();
        bridge(main).qrPhoto(null, "onQr");
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The storage permission request shows up as an activity started for a result, with code
        // 10127.
        assertEquals(10127, shadowOf(main).getNextStartedActivityForResult().requestCode);
        shadowOf(main.getApplication()).grantPermissions(storage);
        // The grant and its result are delivered by hand, as the system would deliver them after
        // the prompt.
        main.onRequestPermissionsResult(10127, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        // 10128 is the gallery pick, launched as ACTION_PICK.
        assertEquals(10128, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertNull("the picker opens once", shadowOf(main).getNextStartedActivityForResult());

        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Returning a picked URI leads to a crop request, 10129, whose EXTRA_OUTPUT names the file
        // the crop writes.
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10129, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the cropper's part by writing a QR image where the crop output points.
        Files.write(new File(output.getPath()).toPath(), qrPng("扫码内容 1"));
        // The crop result carries an empty intent, so the decoded text can only come from the file
        // named in the crop request.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        assertEquals("javascript:onQr('扫码内容 1')", awaitAnswer(main, "javascript:onQr"));
    }

    @Test
    public void qrUrlAndALongPressedImageDecodeImagesFromTheWeb() throws Exception {
        // Responses are served in order: the first goes to the long-pressed card image, the second
        // to the qrUrl request.
        server.enqueue(new MockResponse().setBody(new Buffer().write(qrPng("会员卡 7"))));
        server.enqueue(new MockResponse().setBody(new Buffer().write(qrPng("https://qr.example/page"))));
        server.start();
        MainActivity main = startMain();

        // a long-pressed image whose code holds plain text: the text shows in a dialog
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView view = AppTestSupport.webView(main);
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, server.url("/card.png").toString()));
        main.getWebFragment().onLongClick(view);
        // The QR action in the long-press dialog. Its answer comes back asynchronously, so the
        // loop waits up to about five seconds for a ConfirmDialog to become the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.qrCode).performClick();
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ConfirmDialog); i++) {
            Thread.sleep(50);
            idle(50);
        }
        ArrayList<View> shown = new ArrayList<>();
        // Searches the dialog's view tree for the decoded text; exactly one view must show it.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(shown, "会员卡 7", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());

        // The URL form answers the page's callback with the decoded text, here a web address.
        bridge(main).qrUrl(null, server.url("/code.png").toString(), "onQr");

        assertEquals("javascript:onQr('https://qr.example/page')", awaitAnswer(main, "javascript:onQr"));
    }

    @Test
    public void scanResultReachesThePageCallback() throws Exception {
        MainActivity main = startMain();
        bridge(main).qrcoder(null, "onScan");
        // The camera permission request uses code 110.
        assertEquals(110, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(110, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(100);

        IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The scanner is launched for REQUEST_SCAN.
        assertEquals(QRCodeComponent.REQUEST_SCAN, scan.requestCode);
        assertEquals(QRScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The result echoes the callback name taken from the request intent, together with the
        // scanned data. The page gets it synchronously, since nothing waits before the assertion.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("callback", scan.intent.getStringExtra("callback")).putExtra("data", "货号 42"));

        assertEquals("javascript:onScan('货号 42')", lastUrl(main));
    }
}
