package com.albenia.demoapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.InputStream;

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

    /**
     * Decoded with BitmapFactory through the ContentResolver (file and content Uris), not with
     * ImageView's own decoder, which the Robolectric host lacks in its legacy graphics mode. An
     * unreadable Uri leaves the view empty, as ImageView does.
     */
    @Override
    public void setImageURI(Uri uri) {
        localImage = uri != null;
        Bitmap bitmap = null;
        if (uri != null) {
            try {
                InputStream in = getContext().getContentResolver().openInputStream(uri);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                Log.w("CircularImageView", "cannot read " + uri, e);
            }
        }
        setImageBitmap(bitmap);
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
