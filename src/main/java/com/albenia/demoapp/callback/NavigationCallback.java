package com.albenia.demoapp.callback;

/**
 * Hides the host's action bar while a page is scrolled down and shows it again at the top.
 */
public interface NavigationCallback
{
    void showActionBar();
    void hideActionBar();
}
