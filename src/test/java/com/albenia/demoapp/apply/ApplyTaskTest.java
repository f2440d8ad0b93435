package com.albenia.demoapp.apply;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Course;
import com.albenia.demoapp.helper.LeadDbHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplyTaskTest extends AppTestBase
{
    private HomeActivity home;

    private SharedPreferences prefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences( "college_guide_prefs", Context.MODE_PRIVATE );
    }

    private void startAs( String phone ) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf( AccountManager.get( app ) ).addAccount( new Account( "asha@example.com", "com.google" ) );
        shadowOf( app ).grantPermissions( Manifest.permission.GET_ACCOUNTS );
        prefs().edit().putBoolean( "user_verified", true ).putString( "user_name", "Asha Rao" )
                .putString( "user_phone", phone ).commit();
        home = startHome();
        showPage( home, 2 );
    }

    private Button card()
    {
        RecyclerView list = ( RecyclerView ) home.findViewById( R.id.courses_list_view );
        return ( Button ) list.findViewHolderForAdapterPosition( 0 ).itemView.findViewById( R.id.apply_button );
    }

    private JSONArray leads() throws Exception
    {
        try ( InputStream in = new URL( portal.url() + "/api/lms/any/v1/" ).openStream() )
        {
            return new JSONArray( new Scanner( in, "UTF-8" ).useDelimiter( "\\A" ).next() );
        }
    }

    private long rows()
    {
        LeadDbHelper db = new LeadDbHelper( home );
        long n = DatabaseUtils.queryNumEntries( db.getReadableDatabase(), "entry" );
        db.close();
        return n;
    }

    @Test
    public void appliesToACourseAndMarksItApplied() throws Exception
    {
        startAs( "9876543210" );
        int id = ( ( Course ) card().getTag() ).id;
        card().performClick();
        assertFalse( card().isEnabled() );
        waitUntil( () -> prefs().getStringSet( "applied_courses_id", null ) != null && "Applied".equals( card().getText().toString() ) );
        assertTrue( prefs().getStringSet( "applied_courses_id", null ).contains( String.valueOf( id ) ) );
        assertTrue( ShadowToast.getTextOfLatestToast().startsWith( "Your Application has been submitted" ) );
        JSONObject lead = leads().getJSONObject( 0 );
        assertEquals( "Asha Rao", lead.getString( "name" ) );
        assertEquals( "asha@example.com", lead.getString( "email" ) );
        assertEquals( "9876543210", lead.getString( "phone_no" ) );
        assertEquals( id, lead.getInt( "institute_course_cms_id" ) );
        card().performClick();
        assertEquals( "Already Applied", ShadowToast.getTextOfLatestToast() );
        assertEquals( 1, leads().length() );
    }

    @Test
    public void keepsTheLeadWhenThePortalIsDown() throws Exception
    {
        startAs( "9876543210" );
        portal.stop();
        card().performClick();
        waitUntil( () -> rows() == 1 && "Apply Now".equals( card().getText().toString() ) && card().isEnabled() );
        assertEquals( 1, prefs().getInt( "apply_status", 0 ) );
        assertTrue( ShadowToast.getTextOfLatestToast().startsWith( "Failed to submit the application" ) );
    }

    @Test
    public void errorRepliesFailAndNullValuesStoreNothing() throws Exception
    {
        startAs( "" );
        card().performClick();
        waitUntil( () -> rows() == 1 && card().isEnabled() );
        assertEquals( 0, leads().length() );
        assertEquals( 1, prefs().getInt( "apply_status", 0 ) );
        assertEquals( 1, ( int ) new ApplyTask( home, null ).execute().get() );
        assertEquals( 1, rows() );
    }
}
