/*
 * Drives the Bridge's device calls from MainActivity and checks each answer as the javascript: url
 * last loaded in the page. Values come from Robolectric's host environment, so some checks only
 * look at a prefix. Permission paths are acted out by hand: the test grants or denies on the
 * application shadow, then calls onRequestPermissionsResult or receiveResult with the request code
 * the app used, after which the waiting callback is expected to answer. idle runs posted work
 * before window, dialog or observer checks.
 */
package com.telvolio.webapp.browser;

import static com.telvolio.webapp.AppTestSupport.bridge;
import static com.telvolio.webapp.AppTestSupport.idle;
import static com.telvolio.webapp.AppTestSupport.lastUrl;
import static com.telvolio.webapp.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.LoadingDialog;
import com.telvolio.webapp.utils.AppUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BridgeDeviceTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    private static ShadowApplication app() {
        // Permissions are granted and denied here, on the application shadow, so the activity's
        // checks see them.
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void deviceAnswersReachThePage() {
        MainActivity main = startMain();
        Bridge bridge = bridge(main);
        // getBuild returns its value directly, while the other calls here answer the page through
        // a javascript: url.
        assertEquals(main.getString(com.telvolio.kjfvkht.R.string.inside_version_code), bridge.getBuild());
        bridge.getVersionCode("v");
        assertEquals("javascript:v('" + AppUtils.getVersionCode(main) + "')", lastUrl(main));
        bridge.getNetType("n");
        assertEquals("javascript:n('2G')", lastUrl(main)); // the host's network: mobile, EDGE
        bridge.netWorkState("n");
        // netWorkState answers with a bare number, while getNetType answers with a quoted string.
        assertEquals("javascript:n(2)", lastUrl(main));
        bridge.getWifiSSID("w");
        // The answer format differs from call to call: this one and checkWX end with a semicolon.
        assertEquals("javascript:w('<unknown ssid>');", lastUrl(main));
        bridge.isOpenNotice("o");
        assertEquals("javascript:o('1')", lastUrl(main));
        bridge.checkWX("x");
        assertEquals("javascript:x(0);", lastUrl(main));
        bridge.checkAppInstalled("a", main.getPackageName());
        // The app's own package is certainly installed, so code is 1; the object inside is not
        // JSON-quoted.
        assertEquals("javascript:a('{code:1,app:" + main.getPackageName() + "}')", lastUrl(main));
        bridge.getCacheSize("c");
        // The cache size varies from run to run, so only the prefix is checked.
        assertTrue(lastUrl(main).startsWith("javascript:c('"));
    }

    @Test
    public void clipboardVolumeAndBrightnessRoundTrips() {
        MainActivity main = startMain();
        Bridge bridge = bridge(main);
        bridge.copyUrlToClipboard();
        // copyUrlToClipboard is expected to copy the page's current url, which is also what
        // lastUrl reads.
        assertEquals(lastUrl(main), ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .getText().toString());
        bridge.copyText("it's \"1\"");
        bridge.getClipboardText("p");
        // The single quote is escaped with a backslash so it can't end the javascript string; the
        // double quotes pass through unchanged.
        assertEquals("javascript:p('it\\'s \"1\"')", lastUrl(main));

        bridge.setMusicVolume("0.6");
        bridge.getMusicVolume("m");
        assertEquals("javascript:m('0.6')", lastUrl(main));
        // A volume that is not a number is expected to change nothing; "1" then answers as 1.0, a
        // float's text form.
        bridge.setVolume("abc");
        bridge.setVolume("1");
        bridge.getVolume("s");
        assertEquals("javascript:s('1.0')", lastUrl(main));

        // The window values are checked after the "0" call, and the brightness answer after the
        // "1" call.
        bridge.setBrightness("0.5", "0");
        bridge.keepBright("1");
        bridge.controlScreenshot("1");
        idle(100);
        WindowManager.LayoutParams window = main.getWindow().getAttributes();
        assertEquals(0.5f, window.screenBrightness, 0.001);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        bridge.setBrightness("0.5", "1"); // the host lets the app write settings
        idle(100);
        bridge.getBrightness("b");
        // 127 is 0.5 of 255 with the fraction dropped.
        assertEquals("javascript:b('127')", lastUrl(main));
    }

    @Test
    public void deviceIdAsksForPhoneStateThenAnswers() {
        MainActivity main = startMain();
        Bridge bridge = bridge(main);
        String id = AppUtils.getDeviceId(main);
        bridge.getDeviceIdentifier("d");
        // Without READ_PHONE_STATE, getDeviceIdentifier asks with request code 140 and answers
        // only after the result comes in.
        assertEquals(140, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main).getNextStartedActivityForResult(); // the permission request
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant comes before the result call, so any check the handler makes finds the
        // permission held.
        main.onRequestPermissionsResult(140, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:d('" + id + "')", lastUrl(main));

        bridge.setJsPhoneInfo("i");
        // Phone info is a JSON object with escaped quotes; only its start is checked because the
        // values come from the host.
        assertTrue(lastUrl(main).startsWith("javascript:i('{\\\"brand\\\":"));

        // asked before and no rationale: the dialog leads to the settings (1400)
        app().denyPermissions(Manifest.permission.READ_PHONE_STATE);
        bridge.getDeviceIdentifier("d2");
        assertEquals("需要您开启电话权限!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The positive button is expected to start an activity for a result; that intent is taken
        // and replayed below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The result is RESULT_CANCELED, yet the answer still comes, because the permission is
        // held by then.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:d2('" + id + "')", lastUrl(main));

        app().denyPermissions(Manifest.permission.READ_PHONE_STATE); // phone info answers after its grant too
        bridge.setJsPhoneInfo("i2");
        // setJsPhoneInfo uses its own request code, 10131, distinct from getDeviceIdentifier's
        // 140.
        assertEquals(10131, shadowOf(main).getLastRequestedPermission().requestCode);
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE);
        main.onRequestPermissionsResult(10131, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(lastUrl(main).startsWith("javascript:i2('{\\\"brand\\\":"));
    }

    @Test
    public void netListenAnswersEachChangeUntilClosed() {
        MainActivity main = startMain();
        // The idle lets the listener register before the first broadcast is sent.
        bridge(main).openNetListen("onNet");
        idle(100);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("javascript:onNet('2G')", lastUrl(main));
        bridge(main).closeNetListen();
        // A fresh answer is made so that before differs from any onNet url; a listener left active
        // would change lastUrl on the next broadcast.
        bridge(main).getVersionCode("v");
        String before = lastUrl(main);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(before, lastUrl(main));
    }

    @Test
    public void screenshotPathReachesThePageOnceAcrossResumes() {
        // Rows also serves the media store here, so the screenshot query returns its _data path
        // with a date_added of now.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new BridgeContactsTest.Rows());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The longer idle lets startup finish before the listener is set.
        idle(500);
        bridge(main).screenshortLinstener(true, "shot");
        idle(100);
        // A pause and resume must not add a second observer: exactly one is expected afterwards.
        controller.pause().resume();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        assertEquals(1, shadowOf(main.getContentResolver()).getContentObservers(images).size());
        main.getContentResolver().notifyChange(images, null);
        // A change notification is expected to make the app query the store and send the row's
        // path to the callback.
        assertEquals("javascript:shot('/sdcard/Pictures/Screenshots/a.png')", lastUrl(main));
        bridge(main).screenshortLinstener(false, "shot");
        idle(100);
        // Turning the listener off must remove the observer, leaving none.
        assertEquals(0, shadowOf(main.getContentResolver()).getContentObservers(images).size());
    }

    @Test
    public void mapAppsAreCheckedAndOpened() {
        MainActivity main = startMain();
        bridge(main).checkMap("m", "GDMap");
        // Before the map package is installed the code is 0, and after installPackage it is 1.
        assertEquals("javascript:m('{code:0,mapType:GDMap}')", lastUrl(main));
        PackageInfo map = new PackageInfo();
        map.packageName = "com.autonavi.minimap";
        shadowOf(main.getPackageManager()).installPackage(map);
        bridge(main).checkMap("m", "GDMap");
        assertEquals("javascript:m('{code:1,mapType:GDMap}')", lastUrl(main));
        bridge(main).navMap("1", "2", "3", "4", "m", "GDMap");
        // navMap is expected to start an intent aimed at the map app's package.
        assertEquals("com.autonavi.minimap", shadowOf(main).getNextStartedActivity().getPackage());
        bridge(main).openBrowser("b", "SYS", "https://example.com/");
        assertEquals(Uri.parse("https://example.com/"), shadowOf(main).getNextStartedActivity().getData());
        // "SYS" opens the url with the system's VIEW intent and answers 0, while the other browser
        // type answers 1.
        assertEquals("javascript:b('0')", lastUrl(main));
        bridge(main).openBrowser("b", "UC", "https://example.com/");
        assertEquals("javascript:b('1')", lastUrl(main));
        bridge(main).awakeOtherWebview("");
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the browser list
    }

    @Test
    public void orientationCacheAndVibration() { // msgRing: the host has no ringtone to play
        MainActivity main = startMain();
        bridge(main).setScreenOrientation("2");
        // Orientation "2" gives landscape, and a MainActivity started afterwards has it too, so
        // the choice outlives the instance.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        MainActivity again = startMain();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());

        bridge(main).cleanCache();
        idle(100);
        // cleanCache is expected to show a LoadingDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        bridge(main).vibrator();
        idle(100);
        // vibrator is expected to set the vibrator service running.
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
