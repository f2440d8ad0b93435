/*
 * Runs the course apply flow against the portal server and checks its results. A Google account
 * with GET_ACCOUNTS granted supplies the email, and a stored verified user supplies the name and
 * phone. The first course's apply button on page 2 starts the task. Outcomes are checked in three
 * places: the button text and toasts, the shared preferences applied_courses_id and apply_status,
 * and the leads the portal received against the rows kept locally. The task finishes
 * asynchronously, so the tests poll with waitUntil instead of asserting right after the click.
 */
package com.albenia.demoapp.apply;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Course;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ApplyTaskTest extends AppTestBase
{
    private HomeActivity home;

    /**
     * The account, permission and verified user are all set before the activity starts. The method
     * then opens page 2, where the courses list is.
     */
    private void startAs( String phone ) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf( AccountManager.get( app ) ).addAccount( new Account( "asha@example.com", "com.google" ) );
        shadowOf( app ).grantPermissions( Manifest.permission.GET_ACCOUNTS );
        storeVerifiedUser( "Asha Rao", phone );
        home = startHome();
        showPage( home, 2 );
    }

    private Button applyButton()
    {
        RecyclerView list = ( RecyclerView ) home.findViewById( R.id.courses_list_view );
        // Row 0 must already be laid out, since findViewHolderForAdapterPosition returns null for
        // a row that has no view holder.
        return ( Button ) list.findViewHolderForAdapterPosition( 0 ).itemView.findViewById( R.id.apply_button );
    }

    private JSONArray leads()
    {
        // Returns the leads the portal holds as a JSON array with one object per lead, carrying
        // name, email, phone_no and institute_course_cms_id.
        return portalGet( "/api/lms/any/v1/" );
    }

    /**
     * The failure toast shows once the task has stored the lead; counting rows before that would
     * open the database while the task creates it.
     */
    private boolean failed()
    {
        String toast = ShadowToast.getTextOfLatestToast();
        return toast != null && toast.startsWith( "Failed to submit the application" ) && applyButton().isEnabled();
    }

    @Test
    public void appliesToACourseAndMarksItApplied() throws Exception
    {
        startAs( "9876543210" );
        // The Course bound to the button is kept in the button's tag, which gives the id the lead
        // must carry.
        int id = ( ( Course ) applyButton().getTag() ).id;
        applyButton().performClick();
        // The button is disabled as soon as it is clicked, before the task has finished.
        assertFalse( applyButton().isEnabled() );
        waitUntil( () -> prefs().getStringSet( "applied_courses_id", null ) != null && "Applied".equals( applyButton().getText().toString() ) );
        assertTrue( prefs().getStringSet( "applied_courses_id", null ).contains( String.valueOf( id ) ) );
        assertTrue( ShadowToast.getTextOfLatestToast().startsWith( "Your Application has been submitted" ) );
        JSONObject lead = leads().getJSONObject( 0 );
        assertEquals( "Asha Rao", lead.getString( "name" ) );
        assertEquals( "asha@example.com", lead.getString( "email" ) );
        assertEquals( "9876543210", lead.getString( "phone_no" ) );
        assertEquals( id, lead.getInt( "institute_course_cms_id" ) );
        // A second tap is refused on the device: the toast reads Already Applied and the portal
        // still holds only one lead.
        applyButton().performClick();
        assertEquals( "Already Applied", ShadowToast.getTextOfLatestToast() );
        assertEquals( 1, leads().length() );
    }

    @Test
    public void keepsTheLeadWhenThePortalIsDown() throws Exception
    {
        startAs( "9876543210" );
        // With the portal stopped the submission fails. The lead is still stored locally, the
        // button goes back to Apply Now, and apply_status becomes 1.
        portal.stop();
        applyButton().performClick();
        waitUntil( this::failed );
        assertEquals( 1, leadRows() );
        assertEquals( "Apply Now", applyButton().getText().toString() );
        assertEquals( 1, prefs().getInt( "apply_status", 0 ) );
    }

    @Test
    public void errorRepliesFailAndNullValuesStoreNothing() throws Exception
    {
        // An empty phone number makes the submission fail. The portal's lead list stays empty,
        // while the local row and apply_status 1 are still kept.
        startAs( "" );
        applyButton().performClick();
        waitUntil( this::failed );
        assertEquals( 1, leadRows() );
        assertEquals( 0, leads().length() );
        assertEquals( 1, prefs().getInt( "apply_status", 0 ) );
        // Run directly with a null second argument, the task returns 1 and leaves the local row
        // count at 1.
        assertEquals( 1, ( int ) new ApplyTask( home, null ).execute().get() );
        assertEquals( 1, leadRows() );
    }
}
