/*
 * Drives the page's bridge calls for fingerprint, location and step counting under Robolectric.
 * Fake hardware is supplied through framework shadows. The page's answer is read back as the last
 * javascript: URL loaded into the WebView, or from the latest toast. Each test starts the main
 * screen through AppTestSupport, sets up one shadow service and then calls the bridge. After each
 * test, clearSteps resets the static stepInstance field of SportStepCommponent, so a counter
 * opened in one test is not seen by the next.
 */
package com.telvolio.webapp.component;

import static com.telvolio.webapp.AppTestSupport.bridge;
import static com.telvolio.webapp.AppTestSupport.idle;
import static com.telvolio.webapp.AppTestSupport.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;

import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.browser.Bridge;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The page's fingerprint, location and step-counter calls, answered from the framework's services. */
@RunWith(RobolectricTestRunner.class)
public class SensorJobsTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * stepInstance is static and outlives each test's activity, so it is cleared after every test
     * rather than left to the activity's teardown.
     */
    @After
    public void clearSteps() throws ReflectiveOperationException {
        AppTestSupport.clearStatic(SportStepCommponent.class, "stepInstance");
    }

    @Test
    public void withoutFingerprintHardwareBothCallsAnswerZero() {
        MainActivity main = AppTestSupport.startMain();
        // With no hardware detected, both calls answer 0. checkFingerprint quotes its argument
        // with single quotes and fingerprint with double quotes, as the two expected URLs show.
        fingerprints().setIsHardwareDetected(false);

        bridge(main).checkFingerprint("onCheck");
        assertEquals("javascript:onCheck('0')", lastUrl(main));
        bridge(main).fingerprint("onPrint");
        assertEquals("javascript:onPrint(\"0\")", lastUrl(main));
    }

    @Test
    public void anEnrolledFingerprintIsAvailableAndIdentifiesAfterAMiss() {
        MainActivity main = AppTestSupport.startMain();
        fingerprints().setIsHardwareDetected(true);
        // Detected hardware plus one enrolled fingerprint makes the availability check answer 1.
        fingerprints().setDefaultFingerprints(1);

        bridge(main).checkFingerprint("onCheck");
        assertEquals("javascript:onCheck('1')", lastUrl(main));
        bridge(main).fingerprint("onPrint");
        // A failed attempt shows a toast counting the tries left, 2 after this first miss. The
        // callback only receives 1 after the success that follows.
        fingerprints().authenticationFails();
        assertEquals("还可以尝试2次", ShadowToast.getTextOfLatestToast());
        fingerprints().authenticationSucceeds();
        assertEquals("javascript:onPrint(\"1\")", lastUrl(main));
    }

    @Test
    public void aLocationFixReachesThePageUntilCancelled() {
        MainActivity main = AppTestSupport.startMain();
        // Fine-location permission and an enabled GPS provider are both in place before the
        // request is made.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The first argument 1 starts location updates. Later in the test, -1 cancels them.
        bridge(main).getLocation(1, "onLocation");
        // Gives the request time to register before the simulated fix arrives.
        idle(100);
        shadowOf(manager).simulateLocation(fix(31.25, 121.5));
        String answer = lastUrl(main);
        // The fix reaches the page as JSON inside a single-quoted string, so its inner quotes
        // appear escaped in the URL. The check looks only for lat 31.25 and lng 121.5 instead of
        // matching the whole JSON.
        assertTrue(answer, answer.startsWith("javascript:onLocation('{")
                && answer.contains("\\\"lat\\\":31.25") && answer.contains("\\\"lng\\\":121.5"));

        // After cancelling with -1, a new fix at 30, 120 must leave the last URL unchanged.
        bridge(main).getLocation(-1, "onLocation");
        idle(100);
        shadowOf(manager).simulateLocation(fix(30.0, 120.0));
        assertEquals(answer, lastUrl(main));
    }

    @Test
    public void stepsCountedSinceOpeningReachThePage() {
        MainActivity main = AppTestSupport.startMain();
        Bridge bridge = bridge(main);
        // No step-counter sensor is registered yet, so opening only produces a toast saying the
        // device does not support step counting.
        bridge.openStep();
        assertEquals("您的设备不支持计步", ShadowToast.getTextOfLatestToast());

        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(counter);
        // With a TYPE_STEP_COUNTER sensor added, opening succeeds. The counter reports a running
        // total, so the first reading 1200 is the baseline and 1207 gives 1207 - 1200 = 7 steps.
        bridge.openStep();
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1200f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1207f}).build());
        bridge.getStepNum("onSteps");
        assertEquals("javascript:onSteps('7')", lastUrl(main));

        bridge.closeStep();
        bridge.getStepNum("onSteps");
        // Once closeStep has run, asking for the count produces a toast saying step counting is
        // not on.
        assertEquals("您没开启计步功能", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each call extracts the shadow of the application's FingerprintManager, so hardware and
     * enrollment settings made on it apply to the service the app looks up.
     */
    private ShadowFingerprintManager fingerprints() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
