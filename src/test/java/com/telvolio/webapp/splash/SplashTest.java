package com.telvolio.webapp.splash;

import static com.telvolio.webapp.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.activity.SplashActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.service.CacheClearService;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.video.TexureviewVideo;
import com.telvolio.webapp.views.GuideViewPager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppConfig config = AppConfig.getInstance(app);

    @After
    public void resetCountdown() {
        SplashActivity.launcherTime = 0; // static, kept between instances
    }

    @Test
    public void countdownTicksOnTheSkipButtonAndTheLastTickOpensMainWithTheTransition() throws Exception {
        repeatLaunch();
        config.launchTime = "2";
        config.transitionAnim = 5;
        config.autoClearCache = true;
        SplashActivity splash = start();
        assertEquals("2s 跳过", skip(splash).getText().toString());
        assertEquals(View.VISIBLE, skip(splash).getVisibility());

        assertEquals(DownloadAdveService.class.getName(), nextService().getComponent().getClassName());
        Intent ip = nextService();
        assertEquals(UpdateFilterIpService.class.getName(), ip.getComponent().getClassName());
        assertEquals("0", ip.getStringExtra("vno"));
        assertEquals(CacheClearService.class.getName(), nextService().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());

        tick(1000);
        assertStarted(splash, MainActivity.class);
        assertEquals(R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void skipWithGuideAfterAdShowsTheGuideAndStopsTheCountdown() throws Exception {
        repeatLaunch();
        config.guideAfterAd = true;
        config.guideEnabled = true;
        config.guideConfig.getItem().add("test");
        SplashActivity splash = start();
        skip(splash).performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.page).getVisibility());
        assertEquals(View.GONE, skip(splash).getVisibility());
        tick(1500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstLaunchShowsTheGuidePagesAndATouchOnTheLastOneRecordsTheVersionAndOpensMain() throws Exception {
        config.guideEnabled = true;
        config.guideConfig.getItem().addAll(Arrays.asList("test", "loading"));
        SplashActivity splash = start();
        GuideViewPager pager = splash.findViewById(R.id.page);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());

        touch(pager);
        assertNull(shadowOf(splash).getNextStartedActivity());
        pager.setCurrentItem(1);
        touch(pager);
        idle(300);
        assertEquals(AppUtils.getVersionCode(app), PreferenceUtils.get(app, "isfirst", 0));
        assertStarted(splash, MainActivity.class);
    }

    @Test
    public void repeatLaunchShowsTheCachedImageAdAndItsTapOpensTheAdPage() throws Exception {
        repeatLaunch();
        cacheAd(0, 3000, adFile(true));
        config.launchTime = "1";
        SplashActivity splash = start();
        ImageView ad = splash.findViewById(R.id.ivAdvertisement);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(ad.getDrawable());
        assertEquals("3s 跳过", skip(splash).getText().toString()); // the longer of launch time and ad time

        ad.performClick();
        Intent web = assertStarted(splash, WebActivity.class);
        assertEquals("https://ad.example.com/", web.getStringExtra("url"));
    }

    @Test
    public void modeOneShowsTheAdAfterTheLaunchCountdownForTheAdTime() throws Exception {
        repeatLaunch();
        cacheAd(0, 2000, adFile(true));
        config.adMode = "1";
        config.launchTime = "1";
        SplashActivity splash = start();
        tick(0);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ivAdvertisement).getVisibility());
        assertEquals("2s 跳过", skip(splash).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        tick(1000);
        assertStarted(splash, MainActivity.class);
    }

    @Test
    public void aMissingAdFileLeavesTheAdEmptyAndTheCountdownStillOpensMain() throws Exception {
        repeatLaunch();
        cacheAd(0, 0, adFile(false));
        config.launchTime = "1";
        SplashActivity splash = start();
        assertNull(((ImageView) splash.findViewById(R.id.ivAdvertisement)).getDrawable());
        assertStarted(splash, MainActivity.class);
    }

    @Test
    public void videoAdPlaysCountsDownTheSecondsLeftAndItsEndOpensMain() throws Exception {
        repeatLaunch();
        cacheVideoAd();
        SplashActivity splash = start();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.video).getVisibility());
        assertEquals(View.VISIBLE, skip(splash).getVisibility()); // prepared
        assertEquals("3s 跳过", skip(splash).getText().toString());
        idle(1000);
        assertEquals("2s 跳过", skip(splash).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(2500);
        assertStarted(splash, MainActivity.class);
    }

    @Test
    public void aVideoThatCannotBeSetUpOpensMainAtOnce() throws Exception {
        repeatLaunch();
        cacheAd(1, 0, adFile(false));
        SplashActivity splash = start();
        assertStarted(splash, MainActivity.class);
    }

    @Test
    public void guideAfterAdWithNoGuidePagesOpensMain() throws Exception {
        repeatLaunch();
        config.guideAfterAd = true;
        config.guideEnabled = true; // and no guide pages
        config.launchTime = "1";
        SplashActivity splash = start();
        tick(1000);
        assertStarted(splash, MainActivity.class);
    }

    @Test
    public void leavingTheSplashStopsItsCountdown() throws Exception {
        repeatLaunch();
        config.launchTime = "2";
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        tick(2000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void theVideoAdPausesWithTheSplashAndStopsOnSkip() throws Exception {
        repeatLaunch();
        cacheVideoAd();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        tick(0);
        TexureviewVideo video = controller.get().findViewById(R.id.video);
        controller.pause();
        assertFalse(video.isPlaying());
        controller.resume();
        assertTrue(video.isPlaying());
        skip(controller.get()).performClick();
        assertFalse(video.isPlaying());
    }

    @Test
    public void withoutNetworkNoAdDownloadIsStarted() throws Exception {
        repeatLaunch();
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(null);
        start();
        assertEquals(UpdateFilterIpService.class.getName(), nextService().getComponent().getClassName());
        assertNull(nextService());
    }

    private void repeatLaunch() {
        PreferenceUtils.put(app, "isfirst", AppUtils.getVersionCode(app));
    }

    /** An ad as DownloadAdveService leaves it: its JSON and its local file. */
    private void cacheAd(int video, long delay, File file) {
        PreferenceUtils.put(app, "advObject", "{\"code\":\"200\",\"datas\":{\"is_video\":" + video
                + ",\"ad_delay_time\":" + delay + ",\"ad_url\":\"https://ad.example.com/\",\"ad_src\":\"x\"}}");
        PreferenceUtils.put(app, "advName", file.getAbsolutePath());
        ShadowEnvironment.setExternalStorageState(app.getExternalCacheDir(), Environment.MEDIA_MOUNTED);
    }

    /** A cached video ad that the player can play for 3 s. */
    private void cacheVideoAd() throws Exception {
        File video = adFile(true);
        cacheAd(1, 0, video);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private File adFile(boolean present) throws Exception {
        File file = new File(app.getExternalCacheDir(), "adv_ad.png");
        if (present) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file;
    }

    private SplashActivity start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tick(0);
        return splash;
    }

    /** Lets the countdown's java.util.Timer run for the given real time, then the main looper. */
    private static void tick(long millis) throws InterruptedException {
        Thread.sleep(millis + 150);
        idle(300);
    }

    private static TextView skip(Activity splash) {
        return splash.findViewById(R.id.btnSkip);
    }

    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    private static Intent assertStarted(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
