package com.albenia.demoapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.net.Uri;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView drawn inside the largest circle centred in the view.
 */
public class CircularImageView extends NetworkImageView {

    private final Path clip = new Path();
    // True while a picture set by setImageURI is shown, until a URL is set again.
    private boolean localImage;

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageURI(Uri uri) {
        localImage = true;
        super.setImageURI(uri);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        localImage = false;
        super.setImageUrl(url, imageLoader);
    }

    /**
     * NetworkImageView reloads on layout and, with no URL, replaces the picture by the default
     * one; a picture from setImageURI skips that reload.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!localImage) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clip.reset();
        clip.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
