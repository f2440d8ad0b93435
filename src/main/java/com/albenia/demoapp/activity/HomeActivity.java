/*
 * Hosts the navigation drawer and the InstituteFragment pages, and sends every portal call through
 * sendRequest, whose reply comes back to notifyStatus under a string tag that decides how the JSON
 * is read. When a course is picked with no verified user, it is held in pendingCourse and the
 * phone screen opens. send_otp and verify_user_phone then follow, and a verified reply is stored
 * by keepUser in currentUser and the shared preferences before the held course is applied to.
 * Question, news and group chat replies become model objects handed to InstituteFragment. Between
 * calls the activity keeps the next question page URL, the newest news timestamp and the count of
 * shown chat messages.
 */
package com.albenia.demoapp.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.albenia.demoapp.adapter.NavDrawerAdapter;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.apply.ApplyTask;
import com.albenia.demoapp.callback.ApiCallback;
import com.albenia.demoapp.callback.NavigationCallback;
import com.albenia.demoapp.callback.ViewActionCallback;
import com.albenia.demoapp.course.Batch;
import com.albenia.demoapp.course.Course;
import com.albenia.demoapp.course.Detail;
import com.albenia.demoapp.course.EmailCollector;
import com.albenia.demoapp.course.FeatureItem;
import com.albenia.demoapp.course.Feed;
import com.albenia.demoapp.course.Media;
import com.albenia.demoapp.crop.ImageCropper;
import com.albenia.demoapp.fragment.CoursesFragment;
import com.albenia.demoapp.fragment.InstituteFragment;
import com.albenia.demoapp.fragment.InstituteQnaFragment;
import com.albenia.demoapp.fragment.NavigationDrawerFragment;
import com.albenia.demoapp.fragment.PhoneFragment;
import com.albenia.demoapp.fragment.ProfileFragment;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.helper.ApplyStatusReceiver;
import com.albenia.demoapp.helper.CollegeDataHelper;
import com.albenia.demoapp.helper.RequestManager;
import com.albenia.demoapp.utils.NetworkUtils;
import com.albenia.demoapp.utils.Utils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fasterxml.jackson.core.JsonFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The hub of the app: hosts the drawer and the pages, talks to the portal for every page and keeps
 * the verified user.
 */
public class HomeActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        CoursesFragment.CourseInteractionListener, InstituteQnaFragment.QuestionActionListener,
        PhoneFragment.PhoneAddedListener, ProfileFragment.ProfileFragmentListener, NavigationCallback,
        ViewActionCallback, ApiCallback
{
    /**
     * Request code of the picture chooser that ProfileFragment starts.
     */
    public static final int REQUEST_PICK_IMAGE = 9162;

    /**
     * The verified user, or null while no phone is verified.
     */
    public static EmailCollector currentUser;
    /**
     * Set to this instance in onCreate and cleared in onDestroy only while it still points here,
     * so a newer activity that has replaced it is not wiped.
     */
    public static ApiCallback networkManager;
    public static Bitmap bannerBitmap;
    public static Bitmap blurredBanner;
    public static Media bannerMedia;

    public JsonFactory parser;
    public Fragment currentFragment;
    public boolean drawerToggleEnabled = true;

    private NavigationDrawerFragment navigationDrawerFragment;
    private InstituteFragment instituteFragment;
    private CollegeDataHelper dataHelper;
    private ProgressDialog progressDialog;
    private ApplyStatusReceiver applyStatusReceiver;
    /**
     * Read by onCreateOptionsMenu; setApplyButtonVisible changes it and rebuilds the menu.
     */
    private boolean applyButtonVisible = true;
    /**
     * Becomes true when a send_otp reply has status "sent" and false again once verified()
     * succeeds; leavePhoneScreen copies it into AppConfig.waitingForBackgroundOtp.
     */
    private boolean otpPending = false;
    /**
     * Makes the drawer setUp run once per activity instance, on the first onPostResume.
     */
    private boolean drawerSetUp = false;
    /**
     * The last title chosen by updateTitle, shown again whenever the options menu is rebuilt with
     * the drawer closed.
     */
    private CharSequence pageTitle;
    /**
     * The course waiting for a verified phone before it is applied to.
     */
    private Course pendingCourse;
    /**
     * Null until the first question reply with a body; a first-page reply replaces the list and a
     * next-page reply appends to it.
     */
    private ArrayList<Batch> questions;
    /**
     * The reply's "next" URL, or null when the portal sends JSON null there.
     */
    private String qnaNextUrl;
    /**
     * The largest news timestamp seen in any reply so far; while it is 0, an update adds every
     * item with a positive timestamp.
     */
    private long newestNewsTime = 0;
    /**
     * The number of messages in the last group chat reply; an update skips that many from the
     * start of the new reply.
     */
    private int shownMessages = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_home );
        // Registered before the user, the pages or any request exist, so replies sent from here on
        // reach this activity.
        networkManager = this;
        parser = new JsonFactory();
        dataHelper = new CollegeDataHelper( this );
        Course.loadAppliedCourses( this );
        // currentUser is restored before any page can ask for it.
        loadUser();

        navigationDrawerFragment = ( NavigationDrawerFragment ) getSupportFragmentManager().findFragmentById( R.id.navigation_drawer );
        // After a recreation the fragment manager has already restored the "institute" fragment; a
        // new one is added only when none is found, so the pages are never stacked twice.
        instituteFragment = ( InstituteFragment ) getSupportFragmentManager().findFragmentByTag( "institute" );
        if ( instituteFragment == null )
        {
            instituteFragment = InstituteFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace( R.id.container, instituteFragment, "institute" ).commit();
        }

        // Leads kept while the portal was unreachable are sent again once the network is back.
        applyStatusReceiver = new ApplyStatusReceiver( this, new Handler( new Handler.Callback()
        {
            @Override
            public boolean handleMessage( Message msg )
            {
                // The ids come as strings under "course_ids"; they are marked applied only when
                // what is 1 and the list is present.
                ArrayList<String> courseIds = msg.getData().getStringArrayList( "course_ids" );
                if ( msg.what == 1 && courseIds != null )
                {
                    for ( String id : courseIds )
                    {
                        // Each id is parsed to an int before the course is marked applied on the
                        // pages.
                        setCourseApplied( true, Integer.parseInt( id ) );
                    }
                }
                // Returning true marks the message as handled in every case, including ones that
                // were ignored.
                return true;
            }
        } ) );
    }

    /**
     * The receiver listens only while the screen is started: it starts ApplyService, which the
     * system refuses to an app in the background. Registering delivers the current connectivity,
     * so leads kept meanwhile go out on return.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        registerReceiver( applyStatusReceiver, new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION ) );
    }

    @Override
    protected void onStop()
    {
        // Unregistered before super.onStop, pairing the registration in onStart so each start
        // registers the receiver exactly once.
        unregisterReceiver( applyStatusReceiver );
        super.onStop();
    }

    /**
     * The drawer is set up (and opened on a first start) after the pages resume, as they close it.
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        if ( !drawerSetUp )
        {
            drawerSetUp = true;
            // Needs the drawer layout view, which exists only after setContentView; the flag keeps
            // it from running again on later resumes.
            navigationDrawerFragment.setUp( R.id.navigation_drawer, ( DrawerLayout ) findViewById( R.id.drawer_layout ) );
        }
    }

    @Override
    protected void onDestroy()
    {
        if ( networkManager == this )
        {
            networkManager = null;
        }
        super.onDestroy();
    }

    private SharedPreferences getPrefs()
    {
        // Every stored user field lives in the private preferences file named by
        // R.string.SHARED_PREFS.
        return getSharedPreferences( getString( R.string.SHARED_PREFS ), MODE_PRIVATE );
    }

    /**
     * Restores the user whose phone was verified on an earlier run.
     */
    private void loadUser()
    {
        SharedPreferences prefs = getPrefs();
        // Runs only when "user_verified" is true; otherwise currentUser is left as it was.
        if ( prefs.getBoolean( "user_verified", false ) )
        {
            currentUser = new EmailCollector();
            // The name goes into familyName, the phone into title, the picture into department and
            // the limit into limit; keepUser, apply and the profile calls use the same mapping.
            currentUser.setFamilyName( prefs.getString( getString( R.string.IS_USER_NAME_PREF ), "" ) );
            currentUser.setTitle( prefs.getString( getString( R.string.IS_USER_PHONE_PREF ), "" ) );
            currentUser.setDepartment( prefs.getString( "user_picture", "" ) );
            currentUser.setLimit( prefs.getInt( "user_limit", 0 ) );
        }
    }

    /**
     * Keeps the user the portal answered with, in currentUser and in the preferences.
     */
    private void keepUser( JSONObject user )
    {
        // An existing user object is updated in place instead of replaced.
        if ( currentUser == null )
        {
            currentUser = new EmailCollector();
        }
        SharedPreferences prefs = getPrefs();
        String name = user.optString( "name" );
        // An empty name in the reply, as a picture upload may give, falls back to the stored name,
        // so the name is not blanked.
        if ( name.isEmpty() )
        {
            name = prefs.getString( getString( R.string.IS_USER_NAME_PREF ), "" );
        }
        currentUser.setFamilyName( name );
        currentUser.setTitle( user.optString( "phone" ) );
        currentUser.setDepartment( user.optString( "picture" ) );
        currentUser.setLimit( user.optInt( "limit" ) );
        // apply() writes the preferences asynchronously; currentUser is already up to date in
        // memory.
        prefs.edit().putBoolean( "user_verified", true )
                .putString( getString( R.string.IS_USER_NAME_PREF ), name )
                .putString( getString( R.string.IS_USER_PHONE_PREF ), currentUser.getTitle() )
                .putString( "user_picture", currentUser.getDepartment() )
                .putInt( "user_limit", currentUser.getLimit() ).apply();
    }

    public String getInfoValue( String key )
    {
        // The key is bound as a query argument; when there is no row the result is null, and the
        // cursor is closed before returning.
        Cursor cursor = dataHelper.getReadableDatabase().rawQuery( "SELECT value FROM info WHERE key = ?", new String[]{ key } );
        String value = cursor.moveToFirst() ? cursor.getString( 0 ) : null;
        cursor.close();
        return value;
    }

    /**
     * Shows the title of the drawer section of page, or the app name for -1 (phone or profile).
     */
    public CharSequence updateTitle( int page )
    {
        CharSequence title = getString( R.string.app_name );
        AbsListView sections = ( AbsListView ) findViewById( R.id.navigation_grid );
        // The app name stays when page is below 0, or when the grid or its adapter is missing;
        // otherwise element 0 of getSection(page) is the title, so updateTitle(-1) shows the app
        // name.
        if ( page >= 0 && sections != null && sections.getAdapter() != null )
        {
            title = ( ( NavDrawerAdapter ) sections.getAdapter() ).getSection( page )[ 0 ];
        }
        getSupportActionBar().setTitle( title );
        // Kept so onCreateOptionsMenu can put the title back after the drawer closes.
        pageTitle = title;
        return title;
    }

    @Override
    public void hideActionBar()
    {
        getSupportActionBar().hide();
    }

    @Override
    public void showActionBar()
    {
        getSupportActionBar().show();
    }

    @Override
    public void onLoadMore( int screenId, String nextPageUrl )
    {
        // Only screenId 3 sends a request; the tag institute_qna_next makes notifyStatus append
        // the page instead of replacing the list. Other ids are ignored.
        if ( screenId == 3 )
        {
            sendRequest( "institute_qna_next", nextPageUrl, "GET", null, 1 );
        }
    }

    public void setApplyButtonVisible( boolean visible )
    {
        applyButtonVisible = visible;
        // Rebuilds the menu so onCreateOptionsMenu applies the new visibility.
        supportInvalidateOptionsMenu();
    }

    public void closeDrawer()
    {
        if ( navigationDrawerFragment.isDrawerOpen() )
        {
            ( ( DrawerLayout ) findViewById( R.id.drawer_layout ) ).closeDrawer( findViewById( R.id.navigation_drawer ) );
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // The home menu is inflated only while the drawer is closed; with it open, only what super
        // adds remains.
        if ( !navigationDrawerFragment.isDrawerOpen() )
        {
            getMenuInflater().inflate( R.menu.home, menu );
            menu.findItem( R.id.action_apply ).setVisible( applyButtonVisible );
            // The drawer's global menu showed the app name; the page's title comes back.
            getSupportActionBar().setTitle( pageTitle );
        }
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            case R.id.action_apply:
                // The apply action behaves exactly as selecting drawer position 9.
                onNavigationDrawerItemSelected( 9 );
                return true;
            case R.id.action_profile:
                // A verified user opens the profile, and anyone else the phone screen.
                if ( currentUser != null )
                {
                    showScreen( ProfileFragment.newInstance(), "profile" );
                }
                else
                {
                    showScreen( PhoneFragment.newInstance(), "phone" );
                }
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    /**
     * Shows the phone or profile screen over the pages; back returns to them.
     */
    private void showScreen( Fragment fragment, String tag )
    {
        // The back stack entry is named by the tag; notifyStatus pops the "phone" entry by that
        // name after verification.
        getSupportFragmentManager().beginTransaction().replace( R.id.container, fragment, tag ).addToBackStack( tag ).commit();
    }

    @Override
    public void onNavigationDrawerItemSelected( int position )
    {
        // Must run before the pop below, because it looks for the phone fragment, which the pop
        // removes.
        leavePhoneScreen();
        // Clears every phone or profile entry so the pages are showing before the page changes.
        getSupportFragmentManager().popBackStackImmediate( null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
        instituteFragment.setCurrentPage( position );
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the drawer first, then leaves a phone or profile screen, then steps back
        // through the pages; only when moveToPreviousPage returns 0 does the activity handle back
        // itself.
        if ( navigationDrawerFragment.isDrawerOpen() )
        {
            closeDrawer();
        }
        else if ( getSupportFragmentManager().getBackStackEntryCount() > 0 )
        {
            // Called before popping so the phone fragment can still be found.
            leavePhoneScreen();
            getSupportFragmentManager().popBackStack();
        }
        else if ( instituteFragment.moveToPreviousPage() == 0 )
        {
            super.onBackPressed();
        }
    }

    /**
     * A code asked for and not yet verified is then verified in the background when its SMS
     * arrives, and the course waiting for the phone goes back to "Apply Now". Does nothing when the
     * phone screen is not up.
     */
    private void leavePhoneScreen()
    {
        if ( getSupportFragmentManager().findFragmentByTag( "phone" ) == null )
        {
            return;
        }
        // A pending code is left for background verification only if send_otp reported it sent.
        AppConfig.waitingForBackgroundOtp = otpPending;
        if ( pendingCourse != null )
        {
            // The held course is marked not applied on the pages and forgotten, so a later
            // verification does not apply to it.
            setCourseApplied( false, pendingCourse.id );
            pendingCourse = null;
        }
    }

    public void setCourseApplied( boolean applied, int courseId )
    {
        instituteFragment.setCourseApplied( applied, courseId );
    }

    public void setProgressMessage( String message )
    {
        // One non-cancelable dialog is created lazily and reused; each call only changes its
        // message and shows it.
        if ( progressDialog == null )
        {
            progressDialog = new ProgressDialog( this );
            progressDialog.setCancelable( false );
        }
        progressDialog.setMessage( message );
        progressDialog.show();
    }

    @Override
    public void dismiss()
    {
        // Does nothing when no dialog exists or none is showing, so reply handlers can call it
        // whether or not one was opened.
        if ( progressDialog != null && progressDialog.isShowing() )
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCourseSelected( Course course )
    {
        if ( currentUser != null )
        {
            apply( course );
        }
        else
        {
            // Kept until verify_user_phone succeeds or the phone screen is left.
            pendingCourse = course;
            showScreen( PhoneFragment.newInstance(), "phone" );
        }
    }

    private void apply( Course course )
    {
        ContentValues values = new ContentValues();
        // The lead is built from the stored user: name from familyName, phone from title, the
        // current calendar year as a string, and the course id.
        values.put( "name", currentUser.getFamilyName() );
        values.put( "email", findEmail() );
        values.put( "phone_no", currentUser.getTitle() );
        values.put( "year", String.valueOf( Calendar.getInstance().get( Calendar.YEAR ) ) );
        values.put( "institute_course_cms_id", course.id );
        new ApplyTask( this, values ).execute();
    }

    /**
     * The primary email of the device owner's profile, else the device account's.
     */
    private String findEmail()
    {
        EmailCollector collector = new EmailCollector();
        // The owner profile is read only with READ_CONTACTS granted; otherwise the collector is
        // left untouched and the account email is used whenever getPrimaryEmail returns null.
        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.READ_CONTACTS ) == PackageManager.PERMISSION_GRANTED )
        {
            // Queries the owner profile's data rows, restricted to the email MIME type.
            Cursor cursor = getContentResolver().query(
                    Uri.withAppendedPath( ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY ),
                    EmailCollector.EmailProjection.columns, ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{ ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE }, null );
            collector.readContacts( cursor, this );
            // query may return null; the cursor is closed only after readContacts has read it.
            if ( cursor != null )
            {
                cursor.close();
            }
        }
        String email = collector.getPrimaryEmail();
        return email != null ? email : Utils.getAccountEmail( this );
    }

    @Override
    public void onPhoneSubmitted( HashMap<String, String> param )
    {
        // Until the code is verified the entered name and phone live in the preferences only.
        currentUser = null;
        setProgressMessage( getString( R.string.please_wait ) );
        // The progress dialog stays up until the send_otp reply dismisses it.
        sendRequest( "send_otp", AppConfig.APP_PORTAL_URL + "/api/1/send-otp/?source=2", "POST", param, 1 );
    }

    @Override
    public void onOtpSubmitted( HashMap<String, String> param )
    {
        // Stays true until the verify_user_phone reply clears it in notifyStatus.
        AppConfig.isVerifying = true;
        setProgressMessage( getString( R.string.please_wait ) );
        sendRequest( "verify_user_phone", AppConfig.APP_PORTAL_URL + "/api/1/verify-otp/?source=2", "POST", param, 1 );
    }

    public ArrayList<Batch> getQuestions( String tag )
    {
        // No request is sent when the connection type is 0.
        if ( NetworkUtils.getConnectionType() != 0 )
        {
            sendRequest( tag, AppConfig.APP_PORTAL_URL + "/api/1/questions/?institute_id=" + AppConfig.instituteId + "&page=1", "GET", null, 1 );
        }
        // Returns the questions already held, not those of this request; fresh ones reach the
        // pages later through notifyStatus and setQuestions.
        return questions;
    }

    public String getQnaNextUrl()
    {
        return qnaNextUrl;
    }

    @Override
    public void onQuestionAdded( Batch question )
    {
        instituteFragment.addQuestion( question );
    }

    @Override
    public void onQuestionSubmitted( Batch question )
    {
        HashMap<String, String> values = new HashMap<>();
        values.put( "title", question.getTitle() );
        values.put( "description", question.getSummary() );
        // A reply with a JSON body becomes a question through toQuestion and is added to the
        // pages.
        sendRequest( "ask_question", AppConfig.APP_PORTAL_URL + "/api/1/questions/?institute_id=" + AppConfig.instituteId, "POST", values, 1 );
    }

    @Override
    public void onRefreshRequested()
    {
        getQuestions( "institute_qna" );
    }

    @Override
    public void onQuestionsMoved( int from, int to )
    {
        // Remove then insert: moving from 0 to 2 in [a, b, c, d] gives [b, c, a, d].
        questions.add( to, questions.remove( from ) );
    }

    @Override
    public void onViewAction( Feed feed, boolean onMedia, View view )
    {
        // Opens the feed's URL with ACTION_VIEW in whatever app handles it.
        startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( feed.url ) ) );
    }

    @Override
    public void onProfileUpdate( HashMap<String, String> changes )
    {
        // Nothing is sent when there are no changes or no verified user.
        if ( changes.isEmpty() || currentUser == null )
        {
            return;
        }
        // The stored phone is added under the key named by R.string.USER_PHONE, alongside the
        // changes.
        changes.put( getString( R.string.USER_PHONE ), currentUser.getTitle() );
        setProgressMessage( getString( R.string.please_wait ) );
        sendRequest( "update_profile", AppConfig.APP_PORTAL_URL + "/api/1/profile/", "POST", changes, 1 );
    }

    @Override
    public void onProfileImageReady( byte[] imageData )
    {
        HashMap<String, String> values = new HashMap<>();
        values.put( getString( R.string.USER_PHONE ), currentUser.getTitle() );
        // NO_WRAP keeps the Base64 text on one line inside the form field.
        values.put( "picture", Base64.encodeToString( imageData, Base64.NO_WRAP ) );
        // No dialog is opened here, yet the upload_picture reply calls dismiss, which does nothing
        // when none is showing.
        sendRequest( "upload_picture", AppConfig.APP_PORTAL_URL + "/api/1/profile/picture/", "POST", values, 1 );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        ProfileFragment profile = ( ProfileFragment ) getSupportFragmentManager().findFragmentByTag( "profile" );
        // Results are ignored unless the profile screen is up and the result is RESULT_OK.
        if ( profile == null || resultCode != RESULT_OK )
        {
            return;
        }
        if ( requestCode == REQUEST_PICK_IMAGE )
        {
            profile.onIntentResult( data );
        }
        else if ( requestCode == ImageCropper.REQUEST_CROP )
        {
            // The crop result passes its data URI to the profile.
            profile.onUriPicked( data.getData() );
        }
    }

    @Override
    public void sendRequest( final String tag, String url, String method, final Map<String, String> values, int maxRetries )
    {
        // Any method other than "POST", null included, is sent as GET.
        int requestMethod = "POST".equals( method ) ? Request.Method.POST : Request.Method.GET;
        StringRequest request = new StringRequest( requestMethod, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse( String response )
            {
                // Success and failure both end in notifyStatus under the same tag.
                notifyStatus( tag, response );
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse( VolleyError error )
            {
                // A refused request still hands on the portal's error text; no reply at all gives null.
                notifyStatus( tag, error.networkResponse != null ? new String( error.networkResponse.data ) : null );
            }
        } )
        {
            @Override
            protected Map<String, String> getParams()
            {
                // For a POST Volley form-encodes these values as the body.
                return values;
            }
        };
        // maxRetries 1 means one more attempt after the first timeout, with Volley's default
        // timeout and backoff.
        request.setRetryPolicy( new DefaultRetryPolicy( DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, maxRetries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
        // Not cached, so a refresh always reaches the portal.
        request.setShouldCache( false );
        // Goes on the queue shared through RequestManager; the listeners run when Volley delivers
        // the reply.
        RequestManager.getInstance( this ).getRequestQueue().add( request );
    }

    @Override
    public void notifyStatus( String tag, String response )
    {
        JSONObject reply = null;
        try
        {
            // Only text starting with "{" is parsed; null, other text or malformed JSON leaves
            // reply null, which every case treats as failure.
            reply = response != null && response.startsWith( "{" ) ? new JSONObject( response ) : null;
        }
        catch ( JSONException e )
        {
            Utils.logError( "HomeActivity", e );
        }
        switch ( tag )
        {
            case "send_otp":
                dismiss();
                PhoneFragment phoneFragment = ( PhoneFragment ) getSupportFragmentManager().findFragmentByTag( "phone" );
                // The code counts as sent only when status is "sent"; the OTP layout appears only
                // if the phone screen is still up.
                otpPending = reply != null && "sent".equals( reply.optString( "status" ) );
                if ( !otpPending )
                {
                    Utils.showToast( this, getString( R.string.otp_not_sent ) );
                }
                else if ( phoneFragment != null )
                {
                    phoneFragment.showOtpLayout();
                }
                break;
            case "verify_user_phone":
                dismiss();
                // Cleared on every reply, success or not, pairing onOtpSubmitted.
                AppConfig.isVerifying = false;
                if ( !verified( reply ) )
                {
                    Utils.showToast( this, getString( R.string.otp_invalid ) );
                    break;
                }
                Utils.showToast( this, getString( R.string.phone_verified ) );
                // Pops the "phone" entry and anything above it, back to the pages.
                getSupportFragmentManager().popBackStackImmediate( "phone", FragmentManager.POP_BACK_STACK_INCLUSIVE );
                if ( pendingCourse != null )
                {
                    // The held course is applied right after verification and then forgotten, so
                    // it is not applied twice.
                    apply( pendingCourse );
                    pendingCourse = null;
                }
                break;
            case "verify_user_phone_in_background":
                // No dialog or toast here; verified() alone stores the user when the status is
                // "verified".
                AppConfig.backgroundVerifying = false;
                verified( reply );
                break;
            case "institute_qna":
            case "institute_qna_in_backend":
            case "institute_qna_next":
                if ( reply != null )
                {
                    // Only institute_qna_next appends; the other two tags replace the list.
                    readQuestions( reply, tag.equals( "institute_qna_next" ) );
                }
                // a request that failed ends the refresh or the next page's loading all the same
                instituteFragment.setQuestions( questions, qnaNextUrl );
                break;
            case "ask_question":
                if ( reply != null )
                {
                    onQuestionAdded( toQuestion( reply ) );
                }
                break;
            case "news":
            case "news_update":
                if ( reply != null )
                {
                    // news_update adds only items newer than those seen; news replaces the list.
                    readNews( reply, tag.equals( "news_update" ) );
                }
                break;
            case "group_chat":
            case "group_chat_update":
                if ( reply != null )
                {
                    readGroupChat( reply, tag.equals( "group_chat_update" ) );
                }
                break;
            case "update_profile":
            case "upload_picture":
                dismiss();
                ProfileFragment profile = ( ProfileFragment ) getSupportFragmentManager().findFragmentByTag( "profile" );
                // Both tags expect the reply's "user" object; without it the profile stays as it
                // was and a toast is shown.
                if ( reply == null || reply.optJSONObject( "user" ) == null )
                {
                    Utils.showToast( this, getString( R.string.profile_not_updated ) );
                    break;
                }
                keepUser( reply.optJSONObject( "user" ) );
                if ( profile != null )
                {
                    profile.refreshProfile();
                    profile.loadProfileImage();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the user when the portal verified the code.
     */
    private boolean verified( JSONObject reply )
    {
        // Anything but status "verified", or no reply, leaves the user and flags untouched.
        if ( reply == null || !"verified".equals( reply.optString( "status" ) ) )
        {
            return false;
        }
        otpPending = false;
        // A code already verified no longer needs to be verified in the background.
        AppConfig.waitingForBackgroundOtp = false;
        keepUser( reply.optJSONObject( "user" ) );
        return true;
    }

    private Batch toQuestion( JSONObject item )
    {
        Batch question = new Batch();
        question.setTitle( item.optString( "title" ) );
        question.setDescription( item.optString( "description" ) );
        // answers_count is stored as the question's total count.
        question.setTotalCount( item.optInt( "answers_count" ) );
        return question;
    }

    private void readQuestions( JSONObject reply, boolean nextPage )
    {
        // A fresh list is made for a first page, or when no list exists yet, so a next page
        // arriving first still has a list.
        if ( questions == null || !nextPage )
        {
            questions = new ArrayList<>();
        }
        JSONArray results = reply.optJSONArray( "results" );
        // A missing "results" array adds nothing, but "next" is still read.
        for ( int i = 0; results != null && i < results.length(); i++ )
        {
            questions.add( toQuestion( results.optJSONObject( i ) ) );
        }
        // isNull is checked because optString turns JSON null into the text "null".
        qnaNextUrl = reply.isNull( "next" ) ? null : reply.optString( "next" );
    }

    /**
     * The first load sets the list; an update adds only the items newer than the newest shown.
     */
    private void readNews( JSONObject reply, boolean update )
    {
        JSONArray results = reply.optJSONArray( "results" );
        ArrayList<Feed> feeds = new ArrayList<>();
        for ( int i = 0; results != null && i < results.length(); i++ )
        {
            JSONObject item = results.optJSONObject( i );
            Feed feed = new Feed();
            feed.title = item.optString( "title" );
            feed.url = item.optString( "url" );
            feed.kind = item.optString( "kind" );
            feed.timestamp = item.optLong( "timestamp" );
            feed.author = item.optString( "author" );
            feed.count = item.optInt( "count" );
            feed.summary = item.optString( "summary" );
            feed.thumbnail = item.optString( "thumbnail" );
            feeds.add( feed );
        }
        // Snapshot taken before the loop raises newestNewsTime: with a previous newest of 100 and
        // times [300, 200, 50], the loop visits 50, 200, 300, adds 200 and 300, and ends at 300.
        long newest = newestNewsTime;
        if ( !update )
        {
            instituteFragment.setNewsList( feeds, "" );
        }
        // Oldest first, so that each added item ends up above the older ones.
        for ( int i = feeds.size() - 1; i >= 0; i-- )
        {
            Feed feed = feeds.get( i );
            if ( update && feed.timestamp > newest )
            {
                instituteFragment.addNews( feed );
            }
            // Raised on a first load as well, so the next update compares against it.
            newestNewsTime = Math.max( newestNewsTime, feed.timestamp );
        }
    }

    /**
     * The first load sets the header and the messages; an update adds the messages after those shown.
     */
    private void readGroupChat( JSONObject reply, boolean update )
    {
        JSONObject group = reply.optJSONObject( "group" );
        // The header is replaced only when the reply has a "group" object.
        if ( group != null )
        {
            FeatureItem header = new FeatureItem();
            header.name = group.optString( "name" );
            header.members = group.optInt( "members" );
            instituteFragment.setGroupChatHeader( header );
        }
        JSONArray messages = reply.optJSONArray( "messages" );
        ArrayList<Detail> details = new ArrayList<>();
        for ( int i = 0; messages != null && i < messages.length(); i++ )
        {
            JSONObject item = messages.optJSONObject( i );
            Detail message = new Detail();
            message.setTitle( item.optString( "sender" ) );
            message.setDescription( item.optString( "text" ) );
            // "time" is read as epoch milliseconds and formatted with date and time.
            message.setSubtitle( DateUtils.formatDateTime( this, item.optLong( "time" ), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME ) );
            details.add( message );
        }
        if ( !update )
        {
            instituteFragment.setGroupChatMessages( details );
        }
        else
        {
            // With 5 shown and 8 in the reply, items 5, 6 and 7 are added; a reply no longer than
            // before adds nothing.
            for ( int i = shownMessages; i < details.size(); i++ )
            {
                instituteFragment.addGroupChatMessage( details.get( i ) );
            }
        }
        // Set to the reply's size after both a first load and an update.
        shownMessages = details.size();
    }
}
