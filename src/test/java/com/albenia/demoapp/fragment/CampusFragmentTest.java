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

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class CampusFragmentTest extends AppTestBase
{
    private View page( HomeActivity home )
    {
        showPage( home, 6 );
        shadowOf( getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        return ( ( Fragment ) pager( home ).getAdapter().instantiateItem( pager( home ), 6 ) ).getView();
    }

    private String text( View v, int id )
    {
        return ( ( TextView ) v.findViewById( id ) ).getText().toString();
    }

    private View onlyFacility( String name, String about )
    {
        SQLiteDatabase db = new CollegeDataHelper( RuntimeEnvironment.getApplication() ).getWritableDatabase();
        String json = "{\"facilities\":[{\"name\":\"" + name + "\",\"about\":\"" + about + "\",\"icon\":{\"local\":\"life_3.png\"},\"images\":[{\"local\":\"life_3_photo.png\"}]}]}";
        db.execSQL( "UPDATE info SET value = ? WHERE key = ?", new Object[]{ json, "campus_life" } );
        db.close();
        return page( startHome() );
    }

    @Test
    public void tapShowsTheFacilityInTheHeaderAndIsKeptOverPause()
    {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        View page = page( controller.get() );
        ListView list = ( ListView ) page.findViewById( R.id.campus_life_recycler );
        assertEquals( View.GONE, page.findViewById( R.id.campus_life_header_layout ).getVisibility() );
        assertEquals( 4, list.getAdapter().getCount() );

        list.getChildAt( 1 ).performClick();
        shadowOf( getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        assertEquals( View.VISIBLE, page.findViewById( R.id.campus_life_header_layout ).getVisibility() );
        assertEquals( "Music Club", text( page, R.id.campus_life_club_name ) );
        assertEquals( "Bands, choir and jam sessions in the music room.", text( page, R.id.campus_life_facility_about ) );
        assertNotNull( ( ( ImageView ) page.findViewById( R.id.campus_life_club_icon ) ).getDrawable() );
        assertEquals( 96, ( ( ImageView ) page.findViewById( R.id.campus_life_image ) ).getDrawable().getIntrinsicWidth() );
        assertEquals( 3, list.getAdapter().getCount() );
        assertEquals( "Techfest Spark", ( ( Stream ) list.getAdapter().getItem( 1 ) ).name );

        controller.pause().resume();
        assertEquals( "Music Club", text( page, R.id.campus_life_club_name ) );
        assertEquals( 3, list.getAdapter().getCount() );
    }

    @Test
    public void oneFacilityShowsTheHeaderAtOnce()
    {
        View page = onlyFacility( "Chess Club", "Games every Friday." );
        assertEquals( View.VISIBLE, page.findViewById( R.id.campus_life_header_layout ).getVisibility() );
        assertEquals( "Chess Club", text( page, R.id.campus_life_club_name ) );
        assertEquals( "Games every Friday.", text( page, R.id.campus_life_facility_about ) );
    }

    @Test
    public void noneNameAndAboutFallBack()
    {
        View page = onlyFacility( "None", "<p>none</p>" );
        assertEquals( "Clubs and Fests", text( page, R.id.campus_life_club_name ) );
        assertEquals( View.GONE, page.findViewById( R.id.club_scroll_view ).getVisibility() );
    }
}
