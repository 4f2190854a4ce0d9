/*
 * Runs the launch screen. On the first launch of an installed version it shows the guide pages or
 * a plain countdown and stores the version code; on later launches it shows a cached image or
 * video ad over a seconds countdown before opening the main screen. A Timer thread posts the
 * remaining seconds to the handler, which updates the skip label and, at one second, decides
 * whether to start a second ad phase, show the guide or leave. A video ad instead feeds the same
 * handler through its progress callback and leaves on completion. The static launcherTime holds
 * the remaining milliseconds and is shared by the timer, the handler and goToMain, while onCreate
 * also starts the IP filter, cache cleanup and ad download services.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.os.EnvironmentCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.telvolio.kjfvkht.R;
import com.telvolio.webapp.anim.TransitionHelper;
import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.service.CacheClearService;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.service.UpdateFilterIpService;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.HandlerHolder;
import com.telvolio.webapp.utils.JsonParser;
import com.telvolio.webapp.utils.Logger;
import com.telvolio.webapp.utils.NoticeDialog;
import com.telvolio.webapp.utils.PreferenceUtils;
import com.telvolio.webapp.utils.ResourceUtils;
import com.telvolio.webapp.video.TexureviewVideo;
import com.telvolio.webapp.video.VideoListener;
import com.telvolio.webapp.views.GuideViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页
 */

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, VideoListener, GuideViewPager
        .LastPageListener {


    /**
     * Guide image names from the app config, filled only when routeAfterSplash finds the guide
     * enabled.
     */
    private List<String> guideImages;
    /**
     * Drawable ids resolved from guideImages in showGuide; the guide adapter's page count is its
     * size.
     */
    private List<Integer> guideImageIds = new ArrayList<>();
    /**
     * Delay taken from the cached ad record: 0 when no record is cached, and -1 for a video ad, so
     * the handler's positive check re-shows only image ads.
     */
    private long adDelayTime;
    /**
     * Version code stored under the "isfirst" preference, 0 if none; equal to the running version
     * code means this version has launched before.
     */
    private int firstLaunchVersion;
    /**
     * Stays true until showAdContent sets up a video ad; it decides whether skip cancels the timer
     * or stops the video, and whether onPause pauses playback.
     */
    private boolean imageAd = true;
    /**
     * Set only when onPause paused a playing video, so onResume restarts only what it paused.
     */
    private boolean videoPaused;
    /**
     * Working copy of the configured ad mode: "0" shows the ad from the start, while "1" waits for
     * the launch countdown and is then switched to "2" by the handler for the ad phase.
     */
    private String adMode;
    private boolean adEnabled;
    private boolean hasGuide;
    private GuideViewPager guidePager;
    private TextView skipButton;
    private ImageView adImage;
    private TexureviewVideo videoView;
    /**
     * Ad record parsed from the "advObject" preference by loadAdConfig; null when ads are off or
     * nothing is cached.
     */
    private AdveMode adData;
    /**
     * Countdown timer from startCountdown; every call replaces it with a new Timer.
     */
    private Timer launchTimer;
    private AppConfig appConfig;
    /**
     * Created on the main thread, so ticks from the Timer thread are handled there; msg.what is
     * the seconds left, and onClick sets the field to null so later ticks and video progress are
     * dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int time = msg.what;
            Logger.debug("time:   " + time);
            // In ad mode "0", a tick equal to the current launcherTime value shows the ad again;
            // since adDelayTime is -1 for video ads, only image ads pass the positive check.
            if (AppConfig.getInstance(SplashActivity.this).adMode.equals("0")) {
                if (time == launcherTime) {
                    if (adDelayTime > 0) {
                        showAdContent();
                    }

                }
            }
            if (time == 0) {
                skipButton.setVisibility(View.GONE);
            }
            // With ads on, the label appears only in modes "0" and "2", so mode "1" keeps it
            // hidden during the launch phase that precedes its ad.
            if (time > 0) {
                if (adEnabled) {
                    if (adMode.equals("0") || adMode.equals("2")) {
                        skipButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                }
            }
            skipButton.setText(time + "s 跳过");
            // The one-second tick ends the countdown, but only with no ad or with an image ad; a
            // video ad ends in onCompletion or initError instead.
            if (time == 1) {
                if (adData == null || adData.getDatas().getIs_video() == 0) {
                    if (launchTimer != null) {
                        launchTimer.cancel();
                    }
                    if (adData != null) {
                        // Mode "1" on a repeat launch: the launch countdown is over, so switch to
                        // mode "2", show the ad and run a second countdown from the ad's delay. On
                        // that phase's own last tick mode "2" fails this test and falls through to
                        // routing or main.
                        if (adEnabled && adMode.equals("1") && AppUtils.getVersionCode(SplashActivity.this) ==
                                firstLaunchVersion) {
                            adMode = "2";
                            showAdContent();
                            launcherTime = adData.getDatas().getAd_delay_time();
                            startCountdown();
                        } else if (appConfig.guideAfterAd) {
                            routeAfterSplash(0);
                        } else {
                            goToMain();
                        }

                    } else if (appConfig.guideAfterAd) {
                        routeAfterSplash(0);
                    } else {
                        goToMain();
                    }


                }
            }

        }
    };

    /**
     * Remaining countdown in milliseconds, lowered by 1000 each tick; being static, it keeps its
     * value across instances within the process.
     */
    public static long launcherTime;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appConfig = AppConfig.getInstance(getApplicationContext());
        setContentView(R.layout.activity_splash);
        new NoticeDialog(this, true);
        skipButton = findViewById(R.id.btnSkip);
        // Drawable alpha runs 0 to 255, so 100 leaves the skip background partly transparent.
        skipButton.getBackground().setAlpha(100);
        skipButton.setOnClickListener(this);
        firstLaunchVersion = (Integer) PreferenceUtils.get(SplashActivity.this, "isfirst", 0);//版本号
        adEnabled = appConfig.adEnabled;
        hasGuide = appConfig.guideEnabled;
        adMode = appConfig.adMode;
        adImage = findViewById(R.id.ivAdvertisement);
        // A stored version equal to the running one means this version has launched before, so the
        // ad path runs; otherwise routeAfterSplash(1) chooses between the guide and the
        // first-launch countdown.
        if (AppUtils.getVersionCode(this) == firstLaunchVersion) {
            loadAdConfig();
            if (adEnabled) {
                if (adMode.equals("0")) {
                    showAdContent();
                }
            }
            // A video ad with a stored file starts no countdown, because its playback progress
            // drives the handler. Otherwise the countdown runs unless there is neither launch time
            // left nor ads.
            if (adData == null || (adData != null && adData.getDatas().getIs_video() == 0) || TextUtils.isEmpty
                    ((String) PreferenceUtils.get(this, "advName", ""))) {
                if (launcherTime <= 0 && !adEnabled) {
                    goToMain();
                } else {
                    startCountdown();
                }
            }
        } else {
            routeAfterSplash(1);

        }
        if (adEnabled && AppUtils.getNetworkType(this) != 0) {
            startAdDownload();

        }
        // The service receives the stored filter list version under "vno", "0" when none is
        // stored, and is not started again while it runs.
        if (!AppUtils.isServiceRunning(this, UpdateFilterIpService.class)) {
            String filterVersion = (String) PreferenceUtils.get(this, "filter_vno", "0");
            Intent ipIntent = new Intent(this, UpdateFilterIpService.class);
            ipIntent.putExtra("vno", filterVersion);
            startService(ipIntent);
        }
        if (!AppUtils.isServiceRunning(this, CacheClearService.class) && appConfig.autoClearCache) {
            startService(new Intent(this, CacheClearService.class));
        }
    }

    /**
     * type 1 is the first launch of this version; type 0 comes after an ad or a skip. Without a
     * guide, type 1 still records the version through finishFirstLaunch, while type 0 goes
     * straight to main. An absent or empty guide list counts as no guide.
     */
    private void routeAfterSplash(int type) {
        if (hasGuide) {
            if (appConfig.guideConfig != null) {
                guideImages = appConfig.guideConfig.getItem();
            }
            if (guideImages == null || (guideImages != null && guideImages.isEmpty())) {
                if (type == 1) {
                    finishFirstLaunch();
                } else {
                    goToMain();
                }
            } else {
                showGuide();
            }

        } else {
            if (type == 1) {
                finishFirstLaunch();
            } else {
                goToMain();
            }

        }
    }

    /**
     * Runs the countdown for the first launch of this version and records the version code, so the
     * next launch takes the ad path in onCreate; the skip label is shown only in ad mode "0".
     */
    private void finishFirstLaunch() {
        loadAdConfig();
        if (adEnabled) {
            if (AppConfig.getInstance(this).adMode.equals("0")) {
                skipButton.setVisibility(View.VISIBLE);
            }
        }
        startCountdown();
        PreferenceUtils.put(SplashActivity.this, "isfirst", AppUtils.getVersionCode(this));
    }

    /**
     * Sets launcherTime from the configured launch time in seconds, so "3" gives 3000 ms; a
     * negative or unparsable value keeps the previous value. With ads on it then reads the cached
     * ad record, and for an image ad in mode "0" it raises launcherTime to the ad delay when that
     * is longer: 3000 and 5000 give 5000.
     */
    private void loadAdConfig() {
        String appLaunchTime = appConfig.launchTime;
        if (!TextUtils.isEmpty(appLaunchTime)) {
            try {
                int delayTime = Integer.parseInt(appLaunchTime) * 1000;
                if (delayTime >= 0) {
                    launcherTime = delayTime;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (adEnabled) {
            try {
                String adveObject = (String) PreferenceUtils.get(SplashActivity.this, "advObject", "");
                if (!TextUtils.isEmpty(adveObject)) {
                    // If parsing throws IOException, adData and adDelayTime keep whatever they
                    // held before.
                    adData = JsonParser.parse(adveObject);
                    adDelayTime = adData.getDatas().getAd_delay_time();
                } else {
                    adDelayTime = 0;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (adData != null) {
                if (adData.getDatas().getIs_video() == 0) {
                    if (AppConfig.getInstance(this).adMode.equals("0")) {
                        launcherTime = launcherTime >= adDelayTime ? launcherTime : adDelayTime;
                    }
                } else if (adData.getDatas().getIs_video() == 1) {
                    adDelayTime = -1;
                }
            }
        }
    }


    private void startAdDownload() {
        if (AppUtils.getNetworkType(this) != 0) {
            if (adEnabled) {
                DownloadAdveService.start(SplashActivity.this);
            }
        }
    }

    /**
     * Replaces any video, image ad and skip label with the guide pager. Each call appends to
     * guideImageIds, and an offscreen limit equal to the page count keeps every created guide page
     * alive.
     */
    public void showGuide() {
        guidePager = findViewById(R.id.page);
        if (videoView != null) {
            if (videoView.getVisibility() == View.VISIBLE) {
                videoView.setVisibility(View.GONE);
            }
        }
        if (adImage.getVisibility() == View.VISIBLE) {
            adImage.setVisibility(View.GONE);
        }
        skipButton.setVisibility(View.GONE);
        guidePager.setVisibility(View.VISIBLE);
        for (String guideImage : guideImages) {
            int id = ResourceUtils.getDrawableId(this, guideImage);
            guideImageIds.add(id);
        }

        GuidePagerAdapter adapter = new GuidePagerAdapter();
        guidePager.setAdapter(adapter);
        // The pager reports touches on its last page to onTouchLast, which ends the guide.
        guidePager.setLastPagerListener(this);
        guidePager.setOffscreenPageLimit(guideImageIds.size());
    }

    /**
     * 显示广告
     */
    private void showAdContent() {
        // Needs ads on and a parsed ad record. A stored path under "advName" chooses between video
        // and image; without a path the image view and skip label are shown with no image loaded.
        if (adEnabled) {
            if (adData == null) {
                return;
            }
            if (!TextUtils.isEmpty((String) PreferenceUtils.get(SplashActivity.this, "advName", ""))) {
                String adPath = (String) PreferenceUtils.get(SplashActivity.this, "advName", "");
                String state = EnvironmentCompat.getStorageState(getExternalCacheDir());
                // Nothing is shown unless the storage holding the external cache directory is
                // mounted.
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    return;
                }
                if (adData.getDatas().getIs_video() == 1) { //视频广告
                    // Marking a video ad changes how skip and onPause behave; playback starts
                    // later in onPrepared through this listener.
                    imageAd = false;
                    videoView = findViewById(R.id.video);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setUrl(adPath);
                    videoView.setListener(this);
                } else {
                    adImage.setVisibility(View.VISIBLE);
                    try {
                        File file = new File(adPath);
                        // A missing file leaves the image view visible but empty, with no click
                        // handler or skip label set up.
                        if (!file.exists()) {
                            return;
                        }
                        Glide.with(this)
                                .load(file)
                                .apply(new RequestOptions().centerCrop())
                                .into(adImage);
                        adImage.setOnClickListener(this);
                        skipButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                adImage.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);

            }
        }
    }

    /**
     * Ticks every second from now on a Timer thread. Each tick with at least 1000 ms left sends
     * the whole seconds left and takes 1000 off: 3000 sends 3, 2 and 1 at 0, 1 and 2 s. At exactly
     * 0 it keeps sending 1 until the timer is cancelled, and a remainder between 1 and 999 sends
     * nothing.
     */
    private void startCountdown() {
        launchTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (launcherTime >= 1000) {
                    int time = 1;
                    if (launcherTime > 0) {
                        time = (int) (launcherTime / 1000);
                        launcherTime -= 1000;

                    }
                    // The handler is null after a skip, so any later tick is dropped.
                    if (handler != null) {
                        handler.sendEmptyMessage(time);
                    }
                } else {
                    if (launcherTime == 0) {
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }

                    }
                }

            }
        };
        launchTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Leaves through the shared HandlerHolder handler, waiting 200 ms when no countdown time is
     * left and posting at once otherwise; the configured transition runs after finish.
     */
    private void goToMain() {
        int goMainTime = launcherTime < 1 ? 200 : 0;
        HandlerHolder.getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                TransitionHelper helper = new TransitionHelper();
                helper.startTransition(appConfig.transitionAnim, SplashActivity.this);
            }
        }, goMainTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plays on the video that onPause paused.
        if (videoPaused) {
            videoPaused = false;
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a video ad has a player to pause; videoPaused lets onResume restart it.
        if (!imageAd) {
            if (videoView.isPlaying()) {
                videoView.pause();
                videoPaused = true;
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer thread keeps ticks from reaching a destroyed activity.
        if (launchTimer != null) {
            launchTimer.cancel();
        }
        launchTimer = null;
        guideImageIds.clear();
        guideImageIds = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSkip:
                // An image ad is driven by the timer and a video ad by the player, so each is
                // stopped its own way.
                if (imageAd) {
                    if (launchTimer != null) {
                        launchTimer.cancel();
                    }
                } else {
                    videoView.stop();
                }
                skipButton.setVisibility(View.GONE);
                // Dropping the handler silences any tick still queued and stops onCompletion from
                // routing to the guide a second time.
                handler = null;
                if (appConfig.guideAfterAd) {
                    routeAfterSplash(0);
                } else {
                    goToMain();
                }

                break;
            case R.id.ivAdvertisement:
                // An ad click opens WebActivity with the ad URL under "url" and finishes the
                // splash, so neither the guide nor the main screen follows; an empty URL ignores
                // the click.
                if (adData != null) {
                    String url = adData.getDatas().getAd_url();
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    if (launchTimer != null) {
                        launchTimer.cancel();
                    }
                    Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Called by the guide pager; it acts only when the current page is the last one, then records
     * this version code so the guide is not shown again and opens the main screen.
     */
    @Override
    public void onTouchLast() {
        if ((guidePager.getCurrentItem() + 1) == guidePager
                .getAdapter().getCount()) {
            PreferenceUtils.put(SplashActivity.this, "isfirst", AppUtils.getVersionCode(this));
            goToMain();
        }
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Ends a video ad: stops the timer and routes as after a skip, except that a skip already made
     * skips the guide route.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (adData.getDatas().getIs_video() == 1) {
            if (launchTimer != null) {
                launchTimer.cancel();
            }
            if (appConfig.guideAfterAd) {
                if (handler == null) {
                    return;
                }
                routeAfterSplash(0);
            } else {
                goToMain();
            }

        }
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        Logger.error("video error");
    }

    /**
     * The player is ready, so the skip label appears and playback begins.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        skipButton.setVisibility(View.VISIBLE);
        videoView.start();
    }

    /**
     * Video progress is posted as the message value, so the handler shows it as the seconds on the
     * skip label.
     */
    @Override
    public void onProgress(int progress) {
        if (handler != null) {
            handler.sendEmptyMessage(progress);
        }

    }

    /**
     * If the video cannot be set up, the splash carries on as if the ad had ended.
     */
    @Override
    public void initError() {
        if (launchTimer != null) {
            launchTimer.cancel();
        }
        if (appConfig.guideAfterAd) {
            routeAfterSplash(0);
        } else {
            goToMain();
        }
    }


    /**
     * Serves one full-size ImageView per guide drawable id; instantiateItem returns the view
     * itself, which is why isViewFromObject compares identity.
     */
    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guideImageIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createGuidePage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        public View createGuidePage(ViewGroup container, int position) {
            ImageView image = new ImageView(SplashActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(SplashActivity.this)
                    .load((Object) guideImageIds.get(position))
                    .apply(new RequestOptions().centerCrop())
                    .into(image);
            return image;

        }
    }
}
