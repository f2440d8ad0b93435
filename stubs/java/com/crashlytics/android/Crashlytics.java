package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash reporter, which can't be had here: keys and exceptions go to Logcat.
 */
public class Crashlytics
{
    private static final String TAG = "Crashlytics";

    public static void setString( String key, String value )
    {
        Log.i( TAG, key + "=" + value );
    }

    public static void logException( Throwable throwable )
    {
        Log.e( TAG, "logged exception", throwable );
    }
}
