package com.albenia.demoapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.helper.CollegeDataHelper;
import com.albenia.demoapp.helper.DiskCache;
import com.albenia.demoapp.helper.LeadDbHelper;
import com.albenia.demoapp.helper.RequestManager;
import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import portalstub.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the portal stand-in with a data file of the test's own and points the app at it.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class AppTestBase
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected PortalServer portal;
    protected File dataFile;

    @Before
    public void startPortal() throws Exception
    {
        dataFile = folder.newFile( "portal-data.json" );
        writeData( "{\"news\":[],\"group_chat\":{\"group\":{\"name\":\"Class of 2027\",\"members\":0},\"messages\":[]}}" );
        portal = PortalServer.start( 0, dataFile );
        AppConfig.PORTAL_URL = portal.url();
        AppConfig.APP_PORTAL_URL = portal.url();
        HomeActivity.currentUser = null;
        AppConfig.waitingForBackgroundOtp = false;
        AppConfig.isVerifying = false;
        cacheVideoThumbnails( "AbCdEf12345", "ZyXwVu67890" );  // the videos in collegedata.db
    }

    /**
     * Puts a picture in the image cache as each YouTube video's thumbnail, so that no test asks
     * img.youtube.com.
     */
    protected void cacheVideoThumbnails( String... videoIds ) throws IOException
    {
        Context app = RuntimeEnvironment.getApplication();
        for ( String id : videoIds )
        {
            try ( InputStream in = app.getAssets().open( "images/gallery1.png" ) )
            {
                Files.copy( in, new DiskCache( app ).fileFor( "http://img.youtube.com/vi/" + id + "/hqdefault.jpg" ).toPath(),
                        StandardCopyOption.REPLACE_EXISTING );
            }
        }
    }

    /**
     * Stops the portal and drops the app's request queue, whose replies were bound to this test's
     * main looper.
     */
    @After
    public void stopPortal() throws Exception
    {
        portal.stop();
        Field instance = RequestManager.class.getDeclaredField( "instance" );
        instance.setAccessible( true );
        if ( instance.get( null ) != null )
        {
            ( ( RequestManager ) instance.get( null ) ).getRequestQueue().stop();
            instance.set( null, null );
        }
    }

    protected void writeData( String json ) throws Exception
    {
        Files.write( dataFile.toPath(), json.getBytes( "UTF-8" ) );
    }

    protected HomeActivity startHome()
    {
        return Robolectric.buildActivity( HomeActivity.class ).setup().get();
    }

    /**
     * A returning user has opened the drawer before, so it stays closed at the start.
     */
    protected HomeActivity startReturningHome()
    {
        PreferenceManager.getDefaultSharedPreferences( RuntimeEnvironment.getApplication() ).edit()
                .putBoolean( "navigation_drawer_learned", true ).commit();
        return startHome();
    }

    /**
     * Runs the main looper until the condition holds, while replies come in on other threads.
     */
    protected void waitUntil( BooleanSupplier condition ) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 15000;
        while ( true )
        {
            shadowOf( Looper.getMainLooper() ).idle();
            if ( condition.getAsBoolean() )
            {
                return;
            }
            assertTrue( "timed out", System.currentTimeMillis() < end );
            Thread.sleep( 20 );
        }
    }

    protected ViewPager pager( HomeActivity home )
    {
        return ( ViewPager ) home.findViewById( R.id.pager );
    }

    protected void showPage( HomeActivity home, int page )
    {
        pager( home ).setCurrentItem( page, false );
        shadowOf( Looper.getMainLooper() ).idle();
    }

    /**
     * The view of the pager's page n.
     */
    protected View pageView( HomeActivity home, int n )
    {
        return ( ( Fragment ) pager( home ).getAdapter().instantiateItem( pager( home ), n ) ).getView();
    }

    /**
     * The page fragment of the given type.
     */
    protected static <T> T fragment( HomeActivity home, Class<T> type )
    {
        return type.cast( home.getSupportFragmentManager().findFragmentByTag( "institute" ).getChildFragmentManager()
                .getFragments().stream().filter( type::isInstance ).findFirst().get() );
    }

    /**
     * Runs the main looper for a second of its clock.
     */
    protected void idle()
    {
        shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
    }

    protected void tap( View view )
    {
        view.performClick();
        idle();
    }

    protected static String text( View view, int id )
    {
        return ( ( TextView ) view.findViewById( id ) ).getText().toString();
    }

    protected static String text( RecyclerView list, int position, int id )
    {
        return text( list.findViewHolderForAdapterPosition( position ).itemView, id );
    }

    /**
     * Puts a JSON value under key in the app's college database.
     */
    protected void putInfo( String key, String json )
    {
        try ( SQLiteDatabase db = new CollegeDataHelper( RuntimeEnvironment.getApplication() ).getWritableDatabase() )
        {
            db.execSQL( "UPDATE info SET value = ? WHERE key = ?", new Object[]{ json, key } );
        }
    }

    /**
     * Runs the main looper until the condition holds and the app's Volley queue has no requests left.
     */
    protected void waitForReplies( BooleanSupplier condition ) throws Exception
    {
        Field current = RequestQueue.class.getDeclaredField( "mCurrentRequests" );
        current.setAccessible( true );
        Set<?> pending = ( Set<?> ) current.get( RequestManager.getInstance( RuntimeEnvironment.getApplication() ).getRequestQueue() );
        waitUntil( () -> pending.isEmpty() && condition.getAsBoolean() );
    }

    /**
     * Waits for the replies until the list with the given id shows; asserts it holds n items.
     */
    protected RecyclerView settleList( Fragment f, int id, int n ) throws Exception
    {
        RecyclerView list = ( RecyclerView ) f.getView().findViewById( id );
        waitForReplies( () -> list.getChildCount() >= Math.min( n, 1 ) );
        assertEquals( n, list.getAdapter().getItemCount() );
        return list;
    }

    /**
     * The JSON list the portal stand-in serves at path.
     */
    protected JSONArray portalGet( String path )
    {
        try
        {
            return new JSONArray( send( path, null ) );
        }
        catch ( JSONException e )
        {
            throw new IllegalStateException( e );
        }
    }

    /**
     * Posts a form to the portal stand-in, which must take it.
     */
    protected void portalPost( String path, String form )
    {
        send( path, form );
    }

    private String send( String path, String form )
    {
        try
        {
            HttpURLConnection http = ( HttpURLConnection ) new URL( portal.url() + path ).openConnection();
            if ( form != null )
            {
                http.setDoOutput( true );
                http.getOutputStream().write( form.getBytes( StandardCharsets.UTF_8 ) );
            }
            assertEquals( 200, http.getResponseCode() );
            try ( InputStream in = http.getInputStream() )
            {
                return new String( in.readAllBytes(), StandardCharsets.UTF_8 );
            }
        }
        catch ( IOException e )
        {
            throw new UncheckedIOException( e );
        }
    }

    protected SharedPreferences prefs()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences( "college_guide_prefs", Context.MODE_PRIVATE );
    }

    /**
     * A verified user as the app stores it; put before startHome().
     */
    protected void storeVerifiedUser( String name, String phone )
    {
        prefs().edit().putBoolean( "user_verified", true ).putString( "user_name", name ).putString( "user_phone", phone ).commit();
    }

    /**
     * The leads the app keeps in its database.
     */
    protected long leadRows()
    {
        LeadDbHelper db = new LeadDbHelper( RuntimeEnvironment.getApplication() );
        long n = DatabaseUtils.queryNumEntries( db.getReadableDatabase(), "entry" );
        db.close();
        return n;
    }

    /**
     * Sets the network the app sees (null: offline); returns the one it saw before.
     */
    protected NetworkInfo setNetwork( NetworkInfo info )
    {
        ConnectivityManager connectivity = ( ConnectivityManager ) RuntimeEnvironment.getApplication().getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo before = connectivity.getActiveNetworkInfo();
        shadowOf( connectivity ).setActiveNetworkInfo( info );
        return before;
    }

    /**
     * Opens the profile from the menu and waits until the view with the given id is there.
     */
    protected void showProfile( HomeActivity home, int id ) throws InterruptedException
    {
        home.onOptionsItemSelected( new RoboMenuItem( R.id.action_profile ) );
        waitUntil( () -> home.findViewById( id ) != null );
    }

    protected void fillPhoneForm( HomeActivity home, String name, String phone, boolean terms )
    {
        ( ( EditText ) home.findViewById( R.id.user_name ) ).setText( name );
        ( ( EditText ) home.findViewById( R.id.otp_phone ) ).setText( phone );
        ( ( CheckBox ) home.findViewById( R.id.term_condition_checkbox ) ).setChecked( terms );
        home.findViewById( R.id.phone_submit_button ).performClick();
    }

    /**
     * Asks the code for phone as Asha Rao and waits until the code field shows.
     */
    protected void askCode( HomeActivity home, String phone ) throws InterruptedException
    {
        fillPhoneForm( home, "Asha Rao", phone, true );
        waitUntil( () -> home.findViewById( R.id.otp_layout ).getVisibility() == View.VISIBLE );
    }
}
