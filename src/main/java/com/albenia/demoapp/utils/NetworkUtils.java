/*
 * Reports the device's connection type through a static application Context, turns ContentValues
 * into a JSONObject, and posts JSON over HTTP. init must run before getConnectionType, because the
 * static context is null until then. ApplyService uses toJson and post together: each lead becomes
 * one object in an array, and the reply text, or null, decides whether the lead is deleted.
 */
package com.albenia.demoapp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connectivity state and plain HTTP posting.
 */
public class NetworkUtils
{
    private static Context context;

    public static void init( Context appContext )
    {
        // The application context outlives any Activity that is passed in, so holding it
        // statically pins no screen.
        context = appContext.getApplicationContext();
    }

    /**
     * @return 0 without a connected network, 1 on wifi, 2 on any other network
     */
    public static int getConnectionType()
    {
        ConnectivityManager cm = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as 0.
        if ( info == null || !info.isConnected() )
        {
            return 0;
        }
        // Mobile data gives 2, as does any other non-wifi type.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static JSONObject toJson( ContentValues values ) throws JSONException
    {
        JSONObject json = new JSONObject();
        for ( String key : values.keySet() )
        {
            // Each value keeps its boxed type, so a String column becomes a JSON string and a null
            // value removes the key.
            json.put( key, values.get( key ) );
        }
        return json;
    }

    /**
     * Posts the JSON body to url.
     *
     * @return the reply text, or null when the server can't be reached or answers with an error
     */
    public String post( String url, String body )
    {
        try
        {
            HttpURLConnection conn = ( HttpURLConnection ) new URL( url ).openConnection();
            conn.setConnectTimeout( 15000 );
            conn.setReadTimeout( 15000 );
            conn.setDoOutput( true );
            conn.setRequestMethod( "POST" );
            conn.setRequestProperty( "Content-Type", "application/json; charset=utf-8" );
            OutputStream os = conn.getOutputStream();
            os.write( body.getBytes( "UTF-8" ) );
            os.close();
            // A 404 or 500 returns null without reading a body; any status below 400 has its reply
            // read.
            if ( conn.getResponseCode() >= 400 )
            {
                conn.disconnect();
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            Utils.copyStream( is, reply );
            is.close();
            conn.disconnect();
            return reply.toString( "UTF-8" );
        }
        catch ( Exception e )
        {
            // A bad URL, a 15-second timeout or an IO error also gives null, so callers cannot
            // tell these apart from an error status.
            Utils.logError( "NetworkUtils", e );
            return null;
        }
    }
}
