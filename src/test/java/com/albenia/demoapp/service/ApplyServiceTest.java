/*
 * Tests that course applications kept in the local lead table are sent to the portal's LMS
 * endpoint by ApplyService, which the app starts when a connectivity broadcast arrives. startAs
 * opens the course page as a verified user. networkBack sends CONNECTIVITY_ACTION and returns the
 * service start it caused, or null if there was none. Robolectric does not run started services,
 * so each test builds and runs ApplyService itself with the returned intent.
 */
package com.albenia.demoapp.service;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import portalstub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ApplyServiceTest extends AppTestBase
{
    private HomeActivity home;
    private final Application app = RuntimeEnvironment.getApplication();

    private void startAs( String phone )
    {
        storeVerifiedUser( "Asha Rao", phone );
        home = startHome();
        showPage( home, 2 );
    }

    private Button applyButton( int position )
    {
        // findViewHolderForAdapterPosition gives null for rows that are not laid out. For this
        // reason the second test uses a tall screen, so that row 1 exists.
        RecyclerView list = ( RecyclerView ) home.findViewById( R.id.courses_list_view );
        return ( Button ) list.findViewHolderForAdapterPosition( position ).itemView.findViewById( R.id.apply_button );
    }

    private int portalLeadCount()
    {
        // Any path segment between /api/lms/ and /v1 lists every lead the portal has stored.
        return portalGet( "/api/lms/any/v1/" ).length();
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
        // With the portal down, the application fails and the lead is kept in the table.
        portal.stop();
        applyButton( 0 ).performClick();
        waitUntil( () -> ShadowToast.getTextOfLatestToast() != null && applyButton( 0 ).isEnabled() );
        assertEquals( 1, leadRows() );
        // The new server starts empty on a new port, so its single lead can only come from the
        // resend. PORTAL_URL must follow the new port.
        portal = PortalServer.start( 0, dataFile );
        AppConfig.PORTAL_URL = portal.url();
        Intent intent = networkBack();
        assertNotNull( intent );
        Robolectric.buildService( ApplyService.class, intent ).create().startCommand( 0, 1 );
        // An apply_status of 0 means nothing is left to send, and the button then shows "Applied".
        waitUntil( () -> prefs().getInt( "apply_status", 1 ) == 0 && "Applied".equals( applyButton( 0 ).getText().toString() ) );
        assertEquals( 0, leadRows() );
        assertEquals( 1, portalLeadCount() );
    }

    @Test
    @Config( qualifiers = "h1500dp" )
    public void keepsRefusedLeadsAndStartsOnlyOnlineWithLeadsKept() throws Exception
    {
        startAs( "9876543210" );
        tap( home.findViewById( R.id.course_level_layout2 ) );
        int sent = ( ( Course ) applyButton( 0 ).getTag() ).id;
        int refused = ( ( Course ) applyButton( 1 ).getTag() ).id;
        LeadDbHelper db = new LeadDbHelper( app );
        // The second lead has an empty phone_no. The portal refuses any batch that holds such a
        // lead and stores nothing from it.
        for ( String[] lead : new String[][]{ { "9876543210", "" + sent }, { "", "" + refused } } )
        {
            ContentValues values = new ContentValues();
            values.put( "name", "Asha Rao" );
            values.put( "phone_no", lead[ 0 ] );
            values.put( "institute_course_cms_id", lead[ 1 ] );
            db.getWritableDatabase().insert( "entry", null, values );
        }
        db.close();
        // With no pending status set, connectivity starts no service.
        assertNull( networkBack() );
        prefs().edit().putInt( "apply_status", 1 ).commit();
        // setNetwork returns the previous network, so it can be put back after the offline check.
        NetworkInfo online = setNetwork( null );
        assertNull( networkBack() );
        setNetwork( online );
        Robolectric.buildService( ApplyService.class, networkBack() ).create().startCommand( 0, 1 );
        waitUntil( () -> leadRows() == 1 && "Applied".equals( applyButton( 0 ).getText().toString() ) );
        assertEquals( "Apply Now", applyButton( 1 ).getText().toString() );
        // The status stays at 1 because the refused lead is still kept.
        assertEquals( 1, prefs().getInt( "apply_status", 0 ) );
        assertEquals( 1, portalLeadCount() );
    }
}
