package com.albenia.demoapp.callback;

/**
 * Separate from the framework onPause/onResume, so callers must invoke these explicitly.
 */
public interface NavigationCallback
{
    void onPause2();
    void onResume2();
}
