package com.albenia.demoapp.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth transform: the page leaving to the left slides away as usual, while the page coming from
 * the right fades in and grows from behind it. Use with reverse drawing order.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        if (position < -1 || position > 1) {
            // Off screen.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // The left page (or the current one) moves normally.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // The right page stays in place (cancelling the pager's slide), fades and scales in.
            page.setAlpha(1f - position);
            page.setTranslationX(pageWidth * -position);
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
