/*
 * Sets up app-wide services when the process starts: it initializes NetworkUtils with this
 * Application and creates the MemoryCache that getMemoryCache returns.
 */
package com.albenia.demoapp.app;

import android.app.Application;

import com.albenia.demoapp.helper.MemoryCache;
import com.albenia.demoapp.utils.NetworkUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class DemoApp extends Application
{
    /**
     * Static and assigned in onCreate, so it is null until the Application is created.
     */
    public static Tracker tracker;
    private MemoryCache memoryCache;

    @Override
    public void onCreate()
    {
        super.onCreate();
        NetworkUtils.init( this );
        memoryCache = new MemoryCache();
        tracker = GoogleAnalytics.getInstance( this ).newTracker( getString( R.string.analytics_tracking_id ) );
    }

    public MemoryCache getMemoryCache()
    {
        return memoryCache;
    }
}
