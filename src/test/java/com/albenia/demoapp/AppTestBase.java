package com.albenia.demoapp;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.helper.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import portalstub.PortalServer;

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
}
