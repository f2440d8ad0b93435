/*
 * Tests the campus-life page (page 6). It covers the facility ListView, the header that shows a
 * tapped facility, and whether the selection and list survive pause and resume or a visit to the
 * profile. It also covers facilities without pictures, CampusAdapter used in a bare RecyclerView,
 * and the fallbacks for a facility whose name and about read None and NULL. show switches to the
 * page, drains the looper and keeps the page's root view in the page field, which the assertions
 * read.
 */
package com.albenia.demoapp.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.adapter.CampusAdapter;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.*;

public class CampusFragmentTest extends AppTestBase
{
    private View page;

    private void show( HomeActivity home )
    {
        showPage( home, 6 );
        idle();
        page = pageView( home, 6 );
    }

    @Test
    public void tapShowsTheFacilityInTheHeaderAndIsKeptOverPause()
    {
        // The controller is kept so that the same activity can be paused and resumed later in the
        // test.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        show( controller.get() );
        ListView list = ( ListView ) page.findViewById( R.id.campus_life_recycler );
        // Before any tap the header is hidden and the list has 4 rows.
        assertEquals( View.GONE, page.findViewById( R.id.campus_life_header_layout ).getVisibility() );
        assertEquals( 4, list.getAdapter().getCount() );

        // After the tap the header shows Music Club and the adapter's row 1 holds Techfest Spark.
        // After pause and resume the header still shows Music Club, and the list has 3 rows, one
        // fewer than before the tap.
        tap( list.getChildAt( 1 ) );
        assertEquals( View.VISIBLE, page.findViewById( R.id.campus_life_header_layout ).getVisibility() );
        assertEquals( "Music Club", text( page, R.id.campus_life_club_name ) );
        assertEquals( "Bands, choir and jam sessions in the music room.", text( page, R.id.campus_life_facility_about ) );
        assertEquals( 48, ( ( ImageView ) page.findViewById( R.id.campus_life_club_icon ) ).getDrawable().getIntrinsicWidth() );
        assertEquals( 96, ( ( ImageView ) page.findViewById( R.id.campus_life_image ) ).getDrawable().getIntrinsicWidth() );
        assertEquals( "Techfest Spark", ( ( Stream ) list.getAdapter().getItem( 1 ) ).name );

        controller.pause().resume();
        assertEquals( "Music Club", text( page, R.id.campus_life_club_name ) );
        assertEquals( 3, list.getAdapter().getCount() );
    }

    @Test
    public void theListComesBackAfterTheProfile() throws Exception
    {
        storeVerifiedUser( "Asha Rao", "9876543210" );
        HomeActivity home = startReturningHome();
        show( home );
        showProfile( home, R.id.profile_name );
        home.onBackPressed();
        idle();
        // The page's view is looked up again after returning from the profile, and it must list
        // all 4 facilities once more.
        assertEquals( 4, ( ( ListView ) pageView( home, 6 ).findViewById( R.id.campus_life_recycler ) ).getAdapter().getCount() );
    }

    @Test
    public void facilitiesWithoutPicturesAreListed()
    {
        // Both facilities have empty image arrays, yet each still gets a row.
        putInfo( "campus_life", "{\"facilities\":[{\"name\":\"Chess Club\",\"images\":[]},{\"name\":\"Drama Club\",\"images\":[]}]}" );
        show( startHome() );
        assertEquals( 2, ( ( ListView ) page.findViewById( R.id.campus_life_recycler ) ).getAdapter().getCount() );
    }

    @Test
    public void theRecyclerListShowsTheRowsAndReportsTheTappedOne()
    {
        HomeActivity home = startReturningHome();
        ArrayList<Stream> streams = new ArrayList<>();
        for ( String name : new String[]{ "Chess Club", "Drama Club" } )
        {
            Stream stream = new Stream();
            stream.name = name;
            streams.add( stream );
        }
        Stream[] tapped = new Stream[ 1 ];
        RecyclerView list = new RecyclerView( home );
        list.setLayoutManager( new LinearLayoutManager( home ) );
        // The listener stores the Stream it is given, so the test can check it receives the very
        // object held in the list.
        list.setAdapter( new CampusAdapter( home, ( i, image, stream ) -> tapped[ 0 ] = stream, streams ) );
        // Measuring and laying out at 480 by 800 pixels makes the RecyclerView bind its rows;
        // without this, the view holders used below would not exist.
        list.measure( View.MeasureSpec.makeMeasureSpec( 480, View.MeasureSpec.EXACTLY ), View.MeasureSpec.makeMeasureSpec( 800, View.MeasureSpec.EXACTLY ) );
        list.layout( 0, 0, 480, 800 );
        assertEquals( "Drama Club", text( list, 1, R.id.campus_life_list_item_name ) );
        tap( list.findViewHolderForAdapterPosition( 1 ).itemView );
        assertSame( streams.get( 1 ), tapped[ 0 ] );
    }

    @Test
    public void oneFacilityShowsTheHeaderAtOnceWithNoneFallbacks()
    {
        // A single facility with name None, about NULL and an empty image object shows the header
        // at once. The header uses the name Clubs and Fests, and the club scroll view stays
        // hidden.
        String json = "{\"facilities\":[{\"name\":\"None\",\"about\":\"NULL\",\"images\":[{}]}]}";
        putInfo( "campus_life", json );
        show( startHome() );
        assertEquals( View.VISIBLE, page.findViewById( R.id.campus_life_header_layout ).getVisibility() );
        assertEquals( "Clubs and Fests", text( page, R.id.campus_life_club_name ) );
        assertEquals( View.GONE, page.findViewById( R.id.club_scroll_view ).getVisibility() );
    }
}
