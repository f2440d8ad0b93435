package com.albenia.demoapp.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/**
 * Holds the shared request queue and image loader.
 */
public class RequestManager
{
    private static RequestManager instance;
    private static Context        context;

    private RequestQueue       requestQueue;
    private ImageLoader imageLoader;

    private RequestManager( Context context )
    {
        // Must be set before getRequestQueue, which reads it. The application context is kept, so
        // no Activity outlives its screen here.
        this.context = context.getApplicationContext();
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader( requestQueue,
                new ImageLoader.ImageCache()
                {
                    // LruCache counts entries by default, so this holds at most 20 bitmaps
                    // whatever their size.
                    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                    @Override
                         public Bitmap getBitmap( String url )
                         {
                             return cache.get( url );
                         }

                         @Override
                         public void putBitmap( String url, Bitmap bitmap )
                         {
                             cache.put( url, bitmap );
                         }
                     }
        );
        imageLoader.setBatchedResponseDelay( 0 );
    }

    /**
     * Synchronized so concurrent callers share one instance. Only the first caller's context is
     * kept, and later ones are ignored.
     */
    public static synchronized RequestManager getInstance( Context context )
    {
        if ( instance == null )
        {
            instance = new RequestManager( context );
        }
        return instance;
    }

    public RequestQueue getRequestQueue()
    {
        if ( requestQueue == null )
        {
            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue( context.getApplicationContext() );
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader()
    {
        return imageLoader;
    }
}
