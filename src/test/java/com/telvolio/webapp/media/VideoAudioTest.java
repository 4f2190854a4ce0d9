package com.telvolio.webapp.media;

import static com.telvolio.webapp.AppTestSupport.bridge;
import static com.telvolio.webapp.AppTestSupport.idle;
import static com.telvolio.webapp.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import com.telvolio.webapp.AppTestSupport;
import com.telvolio.webapp.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class VideoAudioTest {

    @Rule
    public final TestRule reset = AppTestSupport.RESET;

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
        assertEquals("https://media.example/a.mp4", first.intent.getStringExtra("url"));
        assertEquals("片名", first.intent.getStringExtra("title"));
        shadowOf(main).receiveResult(first.intent, Activity.RESULT_OK, null);

        IntentForResult second = openVideo(main, "https://media.example/b.mp4");
        assertEquals("https://media.example/b.mp4", second.intent.getStringExtra("url"));
    }

    @Test
    public void audioBackstageKeepsThePageAudioWhenTheScreenPauses() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(500);
        bridge(controller.get()).audioBackstage("1");

        controller.pause();

        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        assertNull("the paused page leaves the audio focus alone", shadowOf(audio).getLastAudioFocusRequest());
    }
}
