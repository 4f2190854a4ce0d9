/*
 * Shows an image cut to a circle, taking either a web address loaded through Glide or a resource
 * name looked up with ResourceUtils.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvolio.webapp.utils.ResourceUtils;

/**
 * 圆形图片(左侧菜单的logo)
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param image 网络图片地址(http开头)或drawable/mipmap的名字
     */
    public void setCircleImageView(String image) {
        if (image == null) {
            return;
        }
        if (image.startsWith("http")) {
            Glide.with(getContext()).load(image).into(this);
        } else {
            int resId = ResourceUtils.getImageResId(getContext(), image);
            // A lookup that yields -1 or lower leaves the current image in place.
            if (resId > -1) {
                setImageResource(resId);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle fits the shorter side and is centred: a 120 by 80 view gets radius 40 at (60,
        // 40), so the wide ends are cut off.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore limit the clip to the image's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
