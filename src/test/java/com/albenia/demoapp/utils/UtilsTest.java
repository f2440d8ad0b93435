/*
 * Tests two helpers. Utils.renderHtml turns HTML into child views: text, a WebView for a table,
 * and network images. NetworkImageLoader shows a bundled asset when the media names one; otherwise
 * it downloads the link and keeps the result in a disk cache and in memory. The last test uses a
 * local socket that sends half a picture, to check that a cut download shows the placeholder and
 * is not kept.
 */
package com.albenia.demoapp.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Media;
import com.albenia.demoapp.helper.DiskCache;
import com.albenia.demoapp.helper.NetworkImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UtilsTest extends AppTestBase
{
    @Test
    public void rendersParagraphsTablesAndImages()
    {
        HomeActivity home = startHome();
        LinearLayout layout = new LinearLayout( home );
        Utils.renderHtml( home, layout, "<p>Fees are <b>low</b></p><table><tr><td>B.Tech</td></tr></table>"
                + "<img src=\"" + portal.url() + "/media/a.png\"><p><img src=\"" + portal.url() + "/media/b.png\"></p>" );
        // The children are counted from the end. The image inside the second paragraph gets its
        // own image view rather than joining the text.
        int n = layout.getChildCount();
        // Bold markup is dropped from the text the TextView reports, leaving "Fees are low".
        assertEquals( "Fees are low", ( ( TextView ) layout.getChildAt( n - 4 ) ).getText().toString() );
        // The table is loaded into the WebView as data and wrapped in a white, full-width style.
        String table = shadowOf( ( WebView ) layout.getChildAt( n - 3 ) ).getLastLoadDataWithBaseURL().data;
        assertTrue( table.contains( "<td>B.Tech</td>" ) );
        assertTrue( table.contains( "style=\"color:white;width:100%\"" ) );
        assertEquals( portal.url() + "/media/a.png", ( ( NetworkImageView ) layout.getChildAt( n - 2 ) ).getImageURL() );
        assertEquals( portal.url() + "/media/b.png", ( ( NetworkImageView ) layout.getChildAt( n - 1 ) ).getImageURL() );
    }

    private static Media media( String local, String link )
    {
        Media media = new Media( Media.MediaType.IMAGE );
        media.local = local;
        media.link = link;
        return media;
    }

    private static Bitmap bitmap( ImageView view )
    {
        // Gives null while nothing is displayed, so waitUntil can poll it.
        return view.getDrawable() == null ? null : ( ( BitmapDrawable ) view.getDrawable() ).getBitmap();
    }

    @Test
    public void showsTheAssetFirstElseTheLinkThroughTheCaches() throws Exception
    {
        HomeActivity home = startHome();
        NetworkImageLoader loader = new NetworkImageLoader( home, 0 );
        String link = "http://www.portal.example/images/fac_1_photo.png";
        ImageView first = new ImageView( home ), second = new ImageView( home ), third = new ImageView( home );
        // A bundled asset is shown at once, without waiting. Its width of 48 differs from the
        // downloaded picture's width of 96, so the checks can tell which source was used.
        loader.display( media( "fac_1.png", link ), first );
        assertEquals( 48, bitmap( first ).getWidth() );

        // "none" names no asset, so the loader falls back to the link and loads it asynchronously.
        loader.display( media( "none", link ), second );
        waitUntil( () -> bitmap( second ) != null );
        assertEquals( 96, bitmap( second ).getWidth() );
        assertTrue( new DiskCache( home ).fileFor( link ).exists() );
        loader.display( media( null, link ), third );
        // assertSame proves that the third view got the very bitmap already in memory, not a
        // second decode of the disk copy.
        assertSame( bitmap( second ), bitmap( third ) );
    }

    @Test
    public void aDownloadCutShortShowsThePlaceholderAndIsNotKept() throws Exception
    {
        HomeActivity home = startHome();
        byte[] png;
        try ( InputStream in = home.getAssets().open( "images/gallery1.png" ) )
        {
            png = in.readAllBytes();
        }
        // Port 0 picks a free port, and the server listens on loopback only, with a backlog of
        // one.
        try ( ServerSocket server = new ServerSocket( 0, 1, InetAddress.getLoopbackAddress() ) )
        {
            // sends half the picture, then the connection drops
            new Thread( () -> {
                try ( Socket socket = server.accept() )
                {
                    // The request is read before the reply is written.
                    socket.getInputStream().read( new byte[ 4096 ] );
                    OutputStream out = socket.getOutputStream();
                    // One chunk as long as the whole picture is announced, but only half of it is
                    // written before the socket closes. The client therefore sees a truncated
                    // body, not a short but complete one.
                    out.write( ( "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString( png.length ) + "\r\n" )
                            .getBytes( StandardCharsets.US_ASCII ) );
                    out.write( png, 0, png.length / 2 );
                }
                catch ( Exception ignored )
                {
                }
            } ).start();
            String link = "http://127.0.0.1:" + server.getLocalPort() + "/cut.png";
            ImageView view = new ImageView( home );
            new NetworkImageLoader( home, R.drawable.ic_banner ).display( media( null, link ), view );
            waitUntil( () -> view.getDrawable() != null );
            assertEquals( R.drawable.ic_banner, shadowOf( view.getDrawable() ).getCreatedFromResId() );
            // A failed download must leave no file behind, or a later display would show the half
            // picture from the disk cache.
            assertFalse( new DiskCache( home ).fileFor( link ).exists() );
        }
    }
}
