/*
 * Plays one of five enter/exit animation pairs chosen by a number, through
 * overridePendingTransition. It takes effect only when called right after startActivity or finish
 * on the given activity.
 */
package com.telvolio.webapp.anim;

import android.app.Activity;

import com.telvolio.kjfvkht.R;

/**
 * Maps an animation type to an enter/exit animation pair. Types outside 1–5 leave the default transition.
 */
public class TransitionHelper {

    public void startTransition(int animType,Activity activity){
        switch (animType) {
            case 1:
                slideFromLeft(activity);
                break;
            case 2:
                slideFromRight(activity);
                break;
            case 3:
                slideFromTop(activity);
                break;
            case 4:
                slideFromBottom(activity);
                break;
            case 5:
                applyFadeTransition(activity);
                break;
        }
    }

    /**
     * The new screen fades in while the old fades out.
     */
    public void applyFadeTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The new screen pulls in from the right while the old pushes out to the left.
     */
    public void slideFromRight(Activity activity) {
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * The mirror of slideFromRight: in from the left, out to the right.
     */
    public void slideFromLeft(Activity activity){
        activity. overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    public void slideFromTop(Activity activity) {
        activity.overridePendingTransition(R.anim.pull_in_top, R.anim.push_out_bottom);
    }

    public void slideFromBottom(Activity activity){
        activity.overridePendingTransition(R.anim.push_in_bottom, R.anim.push_out_top);
    }
}
