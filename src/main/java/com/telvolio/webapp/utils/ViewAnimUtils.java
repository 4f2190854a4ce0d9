/*
 * Animates a view's layout height over 300 ms to collapse or expand bars. hide goes from the given
 * height to 0, re-lays out the content on each frame and finally marks the view GONE; show makes
 * the view visible first and grows it from 0.
 */
package com.telvolio.webapp.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 导航栏/底部菜单的收起与展开 (改变高度)
 */
public class ViewAnimUtils {

    private static final long DURATION = 300;

    /**
     * 收起 view, 同时让内容区重新布局
     */
    public static void hide(final View view, final View content, int height) {
        ValueAnimator animator = createHeightAnimator(view, content, height, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 先按高度 0 布局, 收起后 getHeight() 为 0, 再次展开时据此判断
                view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getTop());
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * 展开 view 到 height
     */
    public static void show(View view, int height) {
        // The view is made visible before the first frame, because a GONE view is not laid out and
        // the growing height would not show.
        view.setVisibility(View.VISIBLE);
        createHeightAnimator(view, null, 0, height).start();
    }

    private static ValueAnimator createHeightAnimator(final View view, final View content, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Setting the params back with the animated height makes the view lay out again on
                // each frame.
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
                // content is null when showing, so only hiding asks the content area to lay out
                // again.
                if (content != null) {
                    content.requestLayout();
                }
            }
        });
        return animator;
    }
}
