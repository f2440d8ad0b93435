/*
 * Exercises the infrastructure page, page 3 of home. Tapping a logo slot or a row of the
 * more-facilities list shows that facility's name and about text and marks the tapped view
 * selected, and the choice survives pause and resume. Other tests feed campus data through
 * putInfo. They check that no facilities leave the slots hidden and that eight fill them without a
 * more button. They also check that a facility's own picture is not replaced by its icon once the
 * icon arrives.
 */
package com.albenia.demoapp.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.DemoApp;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.MemoryCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InfrastructureFacilityFragmentTest extends AppTestBase
{
    /**
     * Set by show and read by the assertions; it belongs to the activity passed to the latest show
     * call.
     */
    private View page;

    private void show( HomeActivity home )
    {
        showPage( home, 3 );
        page = pageView( home, 3 );
    }

    @Test
    public void logoOrGridTapShowsTheFacilityAndIsKeptOverPause()
    {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        show( controller.get() );
        assertEquals( "Medical Centre", text( page, R.id.infrastructure_facility_logo_name8 ) );

        tap( page.findViewById( R.id.infrastructure_facility_logo_layout3 ) );
        assertEquals( "Hostel", text( page, R.id.infrastructure_facility_name ) );
        assertTrue( page.findViewById( R.id.infrastructure_facility_logo_layout3 ).isSelected() );
        WebView about = ( WebView ) page.findViewById( R.id.infrastructure_facility_about );
        // The about text is checked in the HTML that was last loaded into the WebView through
        // loadDataWithBaseURL.
        assertTrue( shadowOf( about ).getLastLoadDataWithBaseURL().data.contains( "Separate hostels" ) );

        tap( page.findViewById( R.id.infrastructure_facility_more_facilities ) );
        // This is position 1 of the list opened by the more button; its holder exists only because
        // the list was laid out after the tap.
        View wifi = ( ( RecyclerView ) page.findViewById( R.id.infrastructure_facility_recylerview ) ).findViewHolderForAdapterPosition( 1 ).itemView;
        assertEquals( "Wi-Fi Campus", text( wifi, R.id.infrastructure_facility_logo_name ) );
        tap( wifi );
        assertEquals( "Wi-Fi Campus", text( page, R.id.infrastructure_facility_name ) );
        assertTrue( wifi.isSelected() );

        controller.pause().resume();
        assertEquals( "Wi-Fi Campus", text( page, R.id.infrastructure_facility_name ) );
    }

    @Test
    public void campusDataWithoutFacilitiesShowsNoSlots()
    {
        putInfo( "campus", "{}" );
        show( startHome() );
        assertEquals( View.GONE, page.findViewById( R.id.infrastructure_facility_logo_layout1 ).getVisibility() );
    }

    @Test
    public void theFacilityPictureStaysOverItsIconThatLoadsLater() throws Exception
    {
        String icon = "http://www.portal.example/images/fac_2.png";
        putInfo( "campus", "{\"facilities\":[{\"name\":\"Library\",\"icon\":{\"link\":\"" + icon + "\"},\"images\":[{\"local\":\"fac_1_photo.png\"}]}]}" );
        show( startHome() );
        MemoryCache cache = ( ( DemoApp ) RuntimeEnvironment.getApplication() ).getMemoryCache();
        // Polls until the shared memory cache holds the icon's bitmap. idle then runs the queued
        // main-thread work, so any late icon update has reached the image view before the check.
        waitUntil( () -> cache.get( icon ) != null );
        idle();
        ImageView image = ( ImageView ) page.findViewById( R.id.infrastructure_facility_image );
        // assertNotSame compares identity, so it fails only if the image view shows the very
        // bitmap the cache holds for the icon.
        assertNotSame( cache.get( icon ), ( ( BitmapDrawable ) image.getDrawable() ).getBitmap() );
    }

    @Test
    public void eightFacilitiesFillTheSlotsWithoutMore()
    {
        // Collections.nCopies joined by commas yields eight identical facilities, each with one
        // empty image entry. Slot ids run up to 8, so all eight fit and the more button stays
        // hidden.
        String json = "{\"facilities\":[" + String.join( ",", Collections.nCopies( 8, "{\"name\":\"F\",\"images\":[{}]}" ) ) + "]}";
        putInfo( "campus", json );
        show( startHome() );
        assertEquals( View.VISIBLE, page.findViewById( R.id.infrastructure_facility_logo_layout8 ).getVisibility() );
        assertEquals( View.GONE, page.findViewById( R.id.infrastructure_facility_more_facilities ).getVisibility() );
    }
}
