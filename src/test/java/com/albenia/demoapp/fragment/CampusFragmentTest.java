package com.albenia.demoapp.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Stream;
import com.albenia.demoapp.helper.CollegeDataHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CampusFragmentTest extends AppTestBase
{
    private View page;

    private void show( HomeActivity home )
    {
        showPage( home, 6 );
        shadowOf( android.os.Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        page = ( ( Fragment ) pager( home ).getAdapter().instantiateItem( pager( home ), 6 ) ).getView();
    }

    private String t( int id )
    {
        return ( ( TextView ) page.findViewById( id ) ).getText().toString();
    }

    @Test
    public void tapShowsTheFacilityInTheHeaderAndIsKeptOverPause()
    {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        show( controller.get() );
        ListView list = ( ListView ) page.findViewById( R.id.campus_life_recycler );
        assertEquals( View.GONE, page.findViewById( R.id.campus_life_header_layout ).getVisibility() );
        assertEquals( 4, list.getAdapter().getCount() );

        list.getChildAt( 1 ).performClick();
        shadowOf( android.os.Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        assertEquals( View.VISIBLE, page.findViewById( R.id.campus_life_header_layout ).getVisibility() );
        assertEquals( "Music Club", t( R.id.campus_life_club_name ) );
        assertEquals( "Bands, choir and jam sessions in the music room.", t( R.id.campus_life_facility_about ) );
        assertEquals( 48, ( ( ImageView ) page.findViewById( R.id.campus_life_club_icon ) ).getDrawable().getIntrinsicWidth() );
        assertEquals( 96, ( ( ImageView ) page.findViewById( R.id.campus_life_image ) ).getDrawable().getIntrinsicWidth() );
        assertEquals( "Techfest Spark", ( ( Stream ) list.getAdapter().getItem( 1 ) ).name );

        controller.pause().resume();
        assertEquals( "Music Club", t( R.id.campus_life_club_name ) );
        assertEquals( 3, list.getAdapter().getCount() );
    }

    @Test
    public void oneFacilityShowsTheHeaderAtOnceWithNoneFallbacks()
    {
        String json = "{\"facilities\":[{\"name\":\"None\",\"about\":\"NULL\",\"images\":[{}]}]}";
        try ( SQLiteDatabase db = new CollegeDataHelper( RuntimeEnvironment.getApplication() ).getWritableDatabase() )
        {
            db.execSQL( "UPDATE info SET value = ? WHERE key = ?", new Object[]{ json, "campus_life" } );
        }
        show( startHome() );
        assertEquals( View.VISIBLE, page.findViewById( R.id.campus_life_header_layout ).getVisibility() );
        assertEquals( "Clubs and Fests", t( R.id.campus_life_club_name ) );
        assertEquals( View.GONE, page.findViewById( R.id.club_scroll_view ).getVisibility() );
    }
}
