/*
 * Picks an imgs cache directory, on external storage when it is mounted and in internal storage
 * otherwise, and creates it if absent. Each image URL maps to a file named by the URL's hash code.
 */
package com.albenia.demoapp.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCache
{
    private File cacheDir;

    public DiskCache( Context context )
    {
        if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
        {
            cacheDir = new File( context.getExternalCacheDir(), "imgs" );
        }
        else
        {
            cacheDir = new File( context.getCacheDir(), "imgs" );
        }
        if ( !cacheDir.exists() )
        {
            cacheDir.mkdirs();
        }
    }

    public File fileFor( String imgUrl )
    {
        // URLs with equal hash codes share one file, and names can start with a minus sign.
        String filename = String.valueOf( imgUrl.hashCode() );
        return new File( cacheDir, filename );
    }
}
