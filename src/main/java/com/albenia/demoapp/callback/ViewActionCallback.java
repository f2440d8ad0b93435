/*
 * Extends the base fragment listener with one action that reports a feed item, whether its media
 * was hit, and the view.
 */
package com.albenia.demoapp.callback;

import android.view.View;

import com.albenia.demoapp.course.Feed;
import com.albenia.demoapp.fragment.BaseFragment;

public interface ViewActionCallback extends BaseFragment.BaseFragmentListener
{
    public void onViewAction(Feed feed, boolean onMedia, View view);
}
