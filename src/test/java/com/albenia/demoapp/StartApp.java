/*
 * Starts a local PortalServer that serves stubs/portal-data.json and points both AppConfig portal
 * URLs at it. It then sets up HomeActivity under Robolectric with native graphics and writes a PNG
 * of its whole window. The URLs must be set before the activity is built, and the main looper is
 * drained before drawing so that work queued during setup shows in the picture.
 */
package com.albenia.demoapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.helper.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import portalstub.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the portal stand-in with stubs/portal-data.json, opens
 * HomeActivity under Robolectric and saves the screen as target/screenshot.png. Left out of the
 * test run; started with -Dtest=StartApp.
 */
@RunWith( RobolectricTestRunner.class )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
@Config( qualifiers = "w411dp-h731dp-xhdpi" )
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // The port is passed as 0, and every later use reads the address back from url(), so no
        // fixed port is assumed.
        PortalServer portal = PortalServer.start( 0, new File( "stubs/portal-data.json" ) );
        AppConfig.PORTAL_URL = portal.url();
        AppConfig.APP_PORTAL_URL = portal.url();
        HomeActivity home = Robolectric.buildActivity( HomeActivity.class ).setup().get();
        // Runs the work posted to the main thread during setup; without it, content filled in by
        // posted work would be missing from the screenshot.
        shadowOf( Looper.getMainLooper() ).idle();
        View screen = home.getWindow().getDecorView();
        // The decor view's size comes from the @Config qualifiers (411dp by 731dp at xhdpi), so
        // the PNG has that screen's pixel dimensions.
        Bitmap bitmap = Bitmap.createBitmap( screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888 );
        screen.draw( new Canvas( bitmap ) );
        try ( FileOutputStream out = new FileOutputStream( "target/screenshot.png" ) )
        {
            // The quality argument of 100 has no effect on the pixels of a PNG, because PNG
            // compression is lossless.
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
        }
        System.out.println( "Saved target/screenshot.png; portal stand-in at " + portal.url() );
        portal.stop();
    }
}
