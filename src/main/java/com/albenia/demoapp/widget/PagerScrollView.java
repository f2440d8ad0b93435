package com.albenia.demoapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.albenia.demoapp.callback.NavigationCallback;

/**
 * A ScrollView that tells its host when it scrolls down (hideActionBar) and when it is back at
 * the top (showActionBar).
 */
public class PagerScrollView extends ScrollView {

    private NavigationCallback listener;

    public PagerScrollView(Context context) {
        super(context);
    }

    public PagerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only a host that is a NavigationCallback is told; any other host (or null) clears the
     * listener.
     */
    public void setScrollViewListener(Context host) {
        listener = (host instanceof NavigationCallback) ? (NavigationCallback) host : null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        if (t <= 0) {
            listener.showActionBar();
        } else if (t > oldt) {
            listener.hideActionBar();
        }
    }
}
