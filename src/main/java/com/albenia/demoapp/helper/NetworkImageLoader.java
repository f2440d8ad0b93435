/*
 * Shows a media item's picture in a view. An asset named by the media's local field is decoded
 * directly; otherwise the web link is served from the shared memory cache or fetched on a shared
 * thread pool. A fetch runs FetchRunnable off the main thread: it reads the disk cache file, a
 * bundled asset or the network through loadBitmap, stores the result in memory, and posts
 * DisplayRunnable to the handler. viewUrls records the link each view last asked for, and both
 * runnables drop their work once the view has been given another link.
 */
package com.albenia.demoapp.helper;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.albenia.demoapp.app.DemoApp;
import com.albenia.demoapp.course.Media;
import com.albenia.demoapp.utils.NetworkUtils;
import com.albenia.demoapp.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads network images into downsampled views and caches them both on disk and in memory.
 */
public class NetworkImageLoader
{
    /**
     * Comes from DemoApp, so every loader reads and fills the same bitmaps.
     */
    private MemoryCache memoryCache;
    private DiskCache diskCache;
    /**
     * One pool for every loader, so the loaders that screens and lists build keep no threads of
     * their own. At most five loads run at once; the rest wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);
    /**
     * Weak keys let views be collected while a load is pending; the value is the link the view
     * last asked for, which isRequestStale compares against.
     */
    private Map<View, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<>());
    private Activity activity;
    /**
     * Bound to the looper of the thread that builds the loader; DisplayRunnable is posted there to
     * touch views.
     */
    private Handler handler = new Handler();
    private int placeholderRes;
    private ScaleType scaleType;

    public NetworkImageLoader(Activity activity, int placeholderRes)
    {
        this.activity = activity;
        diskCache = new DiskCache(activity);
        memoryCache = ((DemoApp) activity.getApplication()).getMemoryCache();
        this.placeholderRes = placeholderRes;
        // Stays FIT_CENTER until setScaleType changes it; the placeholder path uses CENTER_INSIDE
        // instead.
        this.scaleType = ScaleType.FIT_CENTER;
    }


    /**
     * Decodes in two passes, bounds only and then at a power-of-two sample size. A missing file
     * returns null quietly, which loadBitmap reads as a cache miss.
     */
    private Bitmap decodeSampledFile(File f)
    {
        try
        {
            int REQUIRED_SIZE = 256;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream = new FileInputStream(f);
            BitmapFactory.decodeStream(stream, null, o);
            stream.close();
            int width = o.outWidth, height = o.outHeight;
            int scale = 1;
            // Halves while both halves stay at least 256. For 2000x1200 that gives 1000x600 (scale
            // 2), then 500x300 (scale 4); 250 fails the test, so scale 4 yields about 500x300.
            while ((width / 2) >= REQUIRED_SIZE && (height / 2) >= REQUIRED_SIZE)
            {
                width /= 2;
                height /= 2;
                scale *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            stream = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            return b;
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
            Utils.logError("NetworkImageLoader", e);
        }
        return null;
    }

    /**
     * Tries the disk cache file, then a bundled asset under images named by the URL's last path
     * segment, then the network. Assets and downloads are written to the cache file first and
     * decoded from it, so every source gets the same downsampling.
     */
    private Bitmap loadBitmap(String url)
    {
        Bitmap bitmap = null;
        File f = diskCache.fileFor(url);
        bitmap = decodeSampledFile(f);
        if (bitmap == null)
        {
            try
            {
                AssetManager assetManager = activity.getResources().getAssets();
                String[] list = assetManager.list("images");
                // Takes the text after the last slash, so a/b/pic.png gives pic.png.
                String filename = url.substring(url.lastIndexOf("/") + 1);
                if (Arrays.asList(list).contains(filename))
                {
                    InputStream is = assetManager.open("images/" + filename);
                    OutputStream os = new FileOutputStream(f);
                    Utils.copyStream(is, os);
                    os.close();
                    is.close();
                    bitmap = decodeSampledFile(f);
                }
                else
                {
                    URL imageUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setInstanceFollowRedirects(true);
                    // Closes both streams even on failure; the finally block then disconnects.
                    try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(f))
                    {
                        Utils.copyStream(is, os);
                    }
                    finally
                    {
                        conn.disconnect();
                    }
                    bitmap = decodeSampledFile(f);
                }
            }
            catch (Throwable ex)
            {
                Utils.logError("NetworkImageLoader", ex);
                // A copy cut short is no picture: it leaves the disk cache, so the next load
                // fetches it again.
                f.delete();
                // An out-of-memory failure empties the shared memory cache to free bitmaps for
                // later loads.
                if (ex instanceof OutOfMemoryError)
                    memoryCache.clear();
                bitmap = null;
            }

        }
        return bitmap;
    }

    /**
     * Pairs a link with its target view, so staleness can be checked against viewUrls at each
     * step.
     */
    private class LoadRequest
    {
        public String url;
        public View view;

        public LoadRequest(String url, View target)
        {
            this.url = url;
            this.view = target;
        }
    }


    private void enqueueLoad(String url, View target)
    {
        LoadRequest request = new LoadRequest(url, target);
        executor.submit(new FetchRunnable(request));
    }

    public void setScaleType(ScaleType scaleType)
    {
        this.scaleType = scaleType;
    }


    /**
     * Tries the local asset first, then the link. It updates views directly, so it has to run on
     * the thread that owns them.
     */
    public void display(Media media, View target)
    {
        if (media == null || target == null) return;

        Bitmap local = null;
        boolean loaded = false;
        // Whatever was pending for this view before is stale now, whichever source this media uses.
        viewUrls.remove(target);
        // The strings null and none, in any case, and the empty string all count as no local
        // asset.
        if (media.local != null && !media.local.equalsIgnoreCase("null") && !media.local.equalsIgnoreCase("none") && !media.local.isEmpty())
        {
            try
            {
                AssetManager am = activity.getResources().getAssets();
                String filename = "images/" + media.local;
                InputStream is = am.open(filename);
                if (is != null)
                {
                    // Decodes at full size, unlike the sampled network images.
                    local = BitmapFactory.decodeStream(is);
                    is.close();
                    if (target instanceof ImageView)
                    {
                        ((ImageView) target).setScaleType(scaleType);
                        ((ImageView) target).setImageBitmap(local);
                    }
                    else
                        target.setBackground(new BitmapDrawable(activity.getResources(), local));
                    // Any exception above leaves loaded false, so the link path is tried next.
                    loaded = true;
                }
            }
            catch (IOException ioex)
            {

            }
            catch (Exception ex)
            {

            }
        }
        if (!loaded)
        {
            Bitmap bitmap = null;
            // Needs a link that matches the web URL pattern, a connection type other than 0, and
            // not the none or null strings; otherwise the view keeps what it already shows.
            if (media.link != null && Patterns.WEB_URL.matcher(media.link).matches()
                    && NetworkUtils.getConnectionType() != 0
                    && !media.link.equalsIgnoreCase("none") && !media.link.equalsIgnoreCase("null"))
            {
                // Recorded before the cache check, so a fetch for an older link can see it no
                // longer applies.
                viewUrls.put(target, media.link);
                bitmap = memoryCache.get(media.link);
                if (bitmap != null)
                {
                    if (target instanceof ImageView)
                    {
                        ((ImageView) target).setScaleType(scaleType);
                        ((ImageView) target).setImageBitmap(bitmap);
                    }
                    else
                        target.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                }
                else
                {
                    // On a cache miss the view keeps its current image until DisplayRunnable runs.
                    enqueueLoad(media.link, target);
                    if (target instanceof ImageView)
                    {
                        ((ImageView) target).setScaleType(scaleType);
                    }
                }
            }
            else if (target instanceof ImageView)
            {
            }
        }
    }

    /**
     * Stale when the view has no recorded link or a different one; a recycled list row given link
     * B makes a pending load of link A stale.
     */
    boolean isRequestStale(LoadRequest request)
    {
        String url = viewUrls.get(request.view);
        return (url == null || !url.equals(request.url));
    }

    class DisplayRunnable implements Runnable
    {
        Bitmap bitmap;
        LoadRequest request;

        public DisplayRunnable(Bitmap bitmap, LoadRequest request)
        {
            this.bitmap = bitmap;
            this.request = request;
        }

        public void run()
        {
            // Checked again on the handler thread, because display may have reassigned the view
            // after the post.
            if (isRequestStale(request))return;
            if (request.view instanceof ImageView)
            {
                // A failed load shows the placeholder resource with CENTER_INSIDE, which never
                // scales it up.
                if (bitmap != null)
                {
                    ((ImageView) request.view).setScaleType(scaleType);
                    ((ImageView) request.view).setImageBitmap(bitmap);
                }
                else
                {
                    ((ImageView) request.view).setScaleType(ScaleType.CENTER_INSIDE);
                    ((ImageView) request.view).setImageResource(placeholderRes);
                }
            }
            else
            {
                // Non-image views get the bitmap as a background drawable.
                if (request.view != null)
                    request.view.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
            }
        }
    }

    class FetchRunnable implements Runnable
    {

        LoadRequest request;

        FetchRunnable(LoadRequest request)
        {
            this.request = request;
        }

        @Override
        public void run()
        {
            try
            {
                // Skips the download if the view moved on while the request was queued.
                if (isRequestStale(request)) return;
                Bitmap bitmap = loadBitmap(request.url);
                // Stored even when the view is now stale, so a later display of that link hits
                // memory; a null result is stored too, and get returns null for it, so the next
                // display fetches again.
                memoryCache.put(request.url, bitmap);
                if (!isRequestStale(request))
                {
                    DisplayRunnable displayRunnable = new DisplayRunnable(bitmap, request);
                    handler.post(displayRunnable);
                }
            }
            catch (Throwable th)
            {
                Utils.logError("NetworkImageLoader", th);
            }
        }
    }
}
