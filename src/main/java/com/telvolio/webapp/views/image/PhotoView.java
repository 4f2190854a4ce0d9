/*
 * Adds pinch zoom, double-tap zoom and drag-while-zoomed to an ImageView, all off until enableZoom
 * builds the two gesture detectors. Zooming switches to the MATRIX scale type, seeded with the
 * matrix the view was drawing with. The scale field tracks the zoom relative to that start, from 1
 * to 4, and returning to 1 restores the earlier scale type.
 */
package com.telvolio.webapp.views.image;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片:enableZoom()后双指缩放、双击放大/还原、放大后拖动
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    private ScaleType baseScaleType;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableZoom() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets the detector see the rest of the gesture, which double
                // taps and scrolls need.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(zoomMatrix);
                    return true;
                }
                return false;
            }
        });
    }

    private void zoom(float factor, float focusX, float focusY) {
        // The target is clamped to 1..4: at scale 3 a factor of 2 gives 4, applied as a 4/3 step
        // around the focus; at scale 2 a factor of 0.4 gives 0.8, which clamps to 1 and resets.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        if (target == 1f) {
            resetZoom();
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Start from the matrix the current scale type draws with.
            baseScaleType = getScaleType();
            zoomMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // Each step is relative, so repeated pinch events compound up to the clamped target.
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        scale = target;
        setImageMatrix(zoomMatrix);
    }

    private void resetZoom() {
        scale = 1f;
        // baseScaleType is null until the first zoom; restoring it makes the view draw with that
        // type's own matrix again, so zoomMatrix is no longer shown.
        if (baseScaleType != null) {
            setScaleType(baseScaleType);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Zoom not enabled: plain ImageView touch handling.
        if (scaleDetector == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed the parent pager must not take the drag.
        if (scale > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Every event is consumed once zoom is enabled, so the ImageView's own touch handling
        // never runs.
        return true;
    }
}
