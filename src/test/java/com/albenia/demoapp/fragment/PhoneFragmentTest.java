/*
 * Tests the phone verification screen, a fragment tagged "phone", reached from the profile or from
 * Apply Now on the courses page. The code is requested through the portal test server, read back
 * from its outbox by lastCode, and typed in. A good code sets HomeActivity.currentUser and the
 * preferences, removes the phone fragment and files the course application, while a wrong code
 * changes none of these. Other tests cover form validation before any request, resending, and
 * leaving the screen from the navigation drawer. requestsTo counts requests still waiting in the
 * Volley queue.
 */
package com.albenia.demoapp.fragment;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Course;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.helper.RequestManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PhoneFragmentTest extends AppTestBase
{
    private static final String PHONE = "9876543210";

    private String lastCode()
    {
        JSONArray sms = portalGet( "/api/1/outbox/?phone=" + PHONE );
        // Takes the newest outbox message for PHONE and returns the text between its first and
        // second hyphen. With no message, optJSONObject(-1) gives null and the call throws.
        return sms.optJSONObject( sms.length() - 1 ).optString( "body" ).split( "-" )[ 1 ];
    }

    private HomeActivity openFromProfile() throws Exception
    {
        HomeActivity home = startHome();
        showProfile( home, R.id.phone_submit_button );
        return home;
    }

    /** Requests to path still in the app's Volley queue (their replies not yet handled). */
    private int requestsTo( HomeActivity home, String path )
    {
        int[] count = { 0 };
        // cancelAll runs the filter on each queued request. The && skips the count for other URLs,
        // and ++count[0] < 0 is false for any positive count, so the filter counts matches without
        // cancelling any of them.
        RequestManager.getInstance( home ).getRequestQueue().cancelAll( r -> r.getUrl().contains( path ) && ++count[ 0 ] < 0 );
        return count[ 0 ];
    }

    private void verify( HomeActivity home, String code )
    {
        ( ( EditText ) home.findViewById( R.id.user_otp_edit_text ) ).setText( code );
        home.findViewById( R.id.verify_user_phone_button ).performClick();
    }

    /** Taps "Apply Now" on the first course, which opens the phone screen, and asks the code. */
    private Course applyAndAskCode( HomeActivity home ) throws Exception
    {
        showPage( home, 2 );
        RecyclerView list = ( RecyclerView ) home.findViewById( R.id.courses_list_view );
        waitUntil( () -> list.getChildCount() > 0 );
        View apply = list.getChildAt( 0 ).findViewById( R.id.apply_button );
        apply.performClick();
        // Waits until the fragment is added and its view with the submit button is inflated.
        waitUntil( () -> home.getSupportFragmentManager().findFragmentByTag( "phone" ) != null
                && home.findViewById( R.id.phone_submit_button ) != null );
        askCode( home, PHONE );
        // The apply button's tag holds the Course it applies for.
        return ( Course ) apply.getTag();
    }

    @Test
    public void applyNowAsksThePhoneThenTheTypedCodeVerifiesAndApplies() throws Exception
    {
        HomeActivity home = startHome();
        int courseId = applyAndAskCode( home ).id;
        // No user exists until a code is verified.
        assertNull( HomeActivity.currentUser );
        verify( home, lastCode() );
        waitUntil( () -> HomeActivity.currentUser != null );
        assertEquals( PHONE, HomeActivity.currentUser.getTitle() );
        assertEquals( "Asha Rao", HomeActivity.currentUser.getFamilyName() );
        assertTrue( prefs().getBoolean( "user_verified", false ) );
        assertEquals( PHONE, prefs().getString( "user_phone", "" ) );
        assertNull( home.getSupportFragmentManager().findFragmentByTag( "phone" ) );
        // The application reaches the portal after verification, so the test polls until one entry
        // is there and then checks its course id.
        waitUntil( () -> portalGet( "/api/lms/any/v1/" ).length() == 1 );
        assertEquals( courseId, portalGet( "/api/lms/any/v1/" ).optJSONObject( 0 ).optInt( "institute_course_cms_id" ) );
    }

    @Test
    public void aDrawerPickLeavesThePhoneScreenAsBackDoes() throws Exception
    {
        HomeActivity home = startReturningHome();
        Course course = applyAndAskCode( home );
        assertTrue( course.applying );
        AbsListView sections = ( AbsListView ) home.findViewById( R.id.navigation_grid );
        // Picks the fifth drawer item, with position and id 4. The pager then moves to page 4 and
        // the course stops applying.
        sections.performItemClick( sections.getChildAt( 4 ), 4, 4 );
        idle();
        assertNull( home.getSupportFragmentManager().findFragmentByTag( "phone" ) );
        assertEquals( 4, pager( home ).getCurrentItem() );
        assertFalse( course.applying );
        // Leaving the screen still leaves the app flagged as waiting for the code in the
        // background.
        assertTrue( AppConfig.waitingForBackgroundOtp );
    }

    @Test
    public void checksNamePhoneTermsAndNetworkBeforeAskingTheCode() throws Exception
    {
        HomeActivity home = openFromProfile();
        assertTrue( home.getSupportFragmentManager().findFragmentByTag( "phone" ) instanceof PhoneFragment );
        fillPhoneForm( home, "", PHONE, true );
        assertEquals( "Enter your name", ( ( TextInputLayout ) home.findViewById( R.id.user_name_til ) ).getError() );
        fillPhoneForm( home, "Asha Rao", "98765", true );
        assertEquals( "Enter a valid phone number", ( ( TextInputLayout ) home.findViewById( R.id.otp_phone_til ) ).getError() );
        fillPhoneForm( home, "Asha Rao", PHONE, false );
        assertEquals( "Please accept the terms and conditions", ShadowToast.getTextOfLatestToast() );
        setNetwork( null );
        fillPhoneForm( home, "Asha Rao", PHONE, true );
        assertEquals( "Please check your internet connection", ShadowToast.getTextOfLatestToast() );
        // The offline attempt neither queued a send-otp request nor produced a message in the
        // outbox.
        assertEquals( 0, requestsTo( home, "send-otp" ) );
        assertEquals( 0, portalGet( "/api/1/outbox/?phone=" + PHONE ).length() );
    }

    @Test
    public void resendAsksForAnotherCode() throws Exception
    {
        HomeActivity home = openFromProfile();
        askCode( home, PHONE );
        home.findViewById( R.id.resend_otp ).performClick();
        waitUntil( () -> portalGet( "/api/1/outbox/?phone=" + PHONE ).length() == 2 );
        assertEquals( View.VISIBLE, home.findViewById( R.id.otp_layout ).getVisibility() );
    }

    @Test
    public void wrongCodeKeepsTheUserUnverifiedAndASecondTapSendsNothing() throws Exception
    {
        HomeActivity home = openFromProfile();
        askCode( home, PHONE );
        verify( home, "0" );
        // A second tap while the first check is still out.
        home.findViewById( R.id.verify_user_phone_button ).performClick();
        // Exactly one verify-otp request is queued, so the second tap added none.
        assertEquals( 1, requestsTo( home, "verify-otp" ) );
        waitUntil( () -> !AppConfig.isVerifying );
        assertEquals( "Invalid code, please try again", ShadowToast.getTextOfLatestToast() );
        assertNull( HomeActivity.currentUser );
        assertFalse( prefs().getBoolean( "user_verified", false ) );
        assertNotNull( home.getSupportFragmentManager().findFragmentByTag( "phone" ) );
    }
}
