package com.albenia.demoapp.service;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Course;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.helper.LeadDbHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import portalstub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ApplyServiceTest extends AppTestBase
{
    private HomeActivity home;
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs()
    {
        return app.getSharedPreferences( "college_guide_prefs", Context.MODE_PRIVATE );
    }

    private void startAs( String phone )
    {
        prefs().edit().putBoolean( "user_verified", true ).putString( "user_name", "Asha Rao" )
                .putString( "user_phone", phone ).commit();
        home = startHome();
        showPage( home, 2 );
    }

    private Button card( int position )
    {
        RecyclerView list = ( RecyclerView ) home.findViewById( R.id.courses_list_view );
        return ( Button ) list.findViewHolderForAdapterPosition( position ).itemView.findViewById( R.id.apply_button );
    }

    private long rows()
    {
        LeadDbHelper db = new LeadDbHelper( app );
        long n = DatabaseUtils.queryNumEntries( db.getReadableDatabase(), "entry" );
        db.close();
        return n;
    }

    private int leads() throws Exception
    {
        try ( InputStream in = new URL( portal.url() + "/api/lms/any/v1/" ).openStream() )
        {
            return new JSONArray( new Scanner( in, "UTF-8" ).useDelimiter( "\\A" ).next() ).length();
        }
    }

    private Intent networkBack()
    {
        app.sendBroadcast( new Intent( ConnectivityManager.CONNECTIVITY_ACTION ) );
        shadowOf( Looper.getMainLooper() ).idle();
        return shadowOf( app ).getNextStartedService();
    }

    @Test
    public void sendsTheKeptLeadWhenTheNetworkIsBack() throws Exception
    {
        startAs( "9876543210" );
        portal.stop();
        card( 0 ).performClick();
        waitUntil( () -> rows() == 1 && card( 0 ).isEnabled() );
        portal = PortalServer.start( 0, dataFile );
        AppConfig.PORTAL_URL = portal.url();
        Intent intent = networkBack();
        assertNotNull( intent );
        Robolectric.buildService( ApplyService.class, intent ).create().startCommand( 0, 1 );
        waitUntil( () -> prefs().getInt( "apply_status", 1 ) == 0 && "Applied".equals( card( 0 ).getText().toString() ) );
        assertEquals( 0, rows() );
        assertEquals( 1, leads() );
    }

    @Test
    @Config( qualifiers = "h1500dp" )
    public void keepsRefusedLeadsAndStartsOnlyOnlineWithLeadsKept() throws Exception
    {
        startAs( "9876543210" );
        home.findViewById( R.id.course_level_layout2 ).performClick();
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        int sent = ( ( Course ) card( 0 ).getTag() ).id;
        int refused = ( ( Course ) card( 1 ).getTag() ).id;
        LeadDbHelper db = new LeadDbHelper( app );
        for ( String[] lead : new String[][]{ { "9876543210", "" + sent }, { "", "" + refused } } )
        {
            ContentValues values = new ContentValues();
            values.put( "name", "Asha Rao" );
            values.put( "phone_no", lead[ 0 ] );
            values.put( "institute_course_cms_id", lead[ 1 ] );
            db.getWritableDatabase().insert( "entry", null, values );
        }
        db.close();
        assertNull( networkBack() );
        prefs().edit().putInt( "apply_status", 1 ).commit();
        ConnectivityManager cm = ( ConnectivityManager ) app.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf( cm ).setActiveNetworkInfo( null );
        assertNull( networkBack() );
        shadowOf( cm ).setActiveNetworkInfo( online );
        Robolectric.buildService( ApplyService.class, networkBack() ).create().startCommand( 0, 1 );
        waitUntil( () -> rows() == 1 && "Applied".equals( card( 0 ).getText().toString() ) );
        assertEquals( "Apply Now", card( 1 ).getText().toString() );
        assertEquals( 1, prefs().getInt( "apply_status", 0 ) );
        assertEquals( 1, leads() );
    }
}
