package com.albenia.demoapp.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.CollegeDataHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config( qualifiers = "h1500dp" )
public class CoursesFragmentTest extends AppTestBase
{
    private View page;

    private String t( View v, int id )
    {
        return ( ( TextView ) v.findViewById( id ) ).getText().toString();
    }

    private String count()
    {
        return t( page, R.id.courses_count ) + " " + t( page, R.id.course_text );
    }

    private View course( int i )
    {
        return ( ( RecyclerView ) page.findViewById( R.id.courses_list_view ) ).findViewHolderForAdapterPosition( i ).itemView;
    }

    private void tap( View v )
    {
        v.performClick();
        shadowOf( android.os.Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
    }

    private void show( HomeActivity home )
    {
        showPage( home, 2 );
        shadowOf( android.os.Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        page = ( ( Fragment ) pager( home ).getAdapter().instantiateItem( pager( home ), 2 ) ).getView();
    }

    @Test
    public void levelTapListsItsCoursesAndIsKeptOverPause()
    {
        RuntimeEnvironment.getApplication().getSharedPreferences( "college_guide_prefs", 0 ).edit()
                .putStringSet( "applied_courses_id", Collections.singleton( "201" ) ).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        show( controller.get() );
        assertEquals( "PG", t( page, R.id.course_level_name1 ) );
        ImageView pg = ( ImageView ) page.findViewById( R.id.course_level_image1 );
        assertEquals( R.drawable.ic_post_graduate, shadowOf( pg.getDrawable() ).getCreatedFromResId() );
        assertEquals( "UG", t( page, R.id.course_level_name2 ) );
        assertEquals( View.GONE, page.findViewById( R.id.course_level_layout3 ).getVisibility() );
        assertEquals( "01 COURSE", count() );
        assertEquals( "Applied", t( course( 0 ), R.id.apply_button ) );

        tap( page.findViewById( R.id.course_level_layout2 ) );
        assertEquals( "05 COURSES", count() );
        assertEquals( "Engineering", t( course( 0 ), R.id.course_group_name ) );
        assertEquals( "Sciences", t( course( 4 ), R.id.course_group_name ) );
        assertEquals( View.VISIBLE, course( 0 ).findViewById( R.id.course_item_detail ).getVisibility() );
        tap( course( 1 ).findViewById( R.id.course_item_imageLL ) );
        assertEquals( View.GONE, course( 0 ).findViewById( R.id.course_item_detail ).getVisibility() );
        assertEquals( View.VISIBLE, course( 1 ).findViewById( R.id.course_item_detail ).getVisibility() );

        controller.pause().resume();
        assertEquals( "05 COURSES", count() );
    }

    @Test
    public void showsTheLastFiveLevelsReversed()
    {
        String json = "", courses = "{}";
        for ( String level : new String[]{ "UG", "Certificate", "diploma", "UG", "PG", "PhD" } )
        {
            courses += ",{},{}";
            json += ",{\"level\":\"" + level + "\",\"course_groups\":[{\"name\":\"G\",\"courses\":[" + courses + "]}]}";
        }
        try ( SQLiteDatabase db = new CollegeDataHelper( RuntimeEnvironment.getApplication() ).getWritableDatabase() )
        {
            db.execSQL( "UPDATE info SET value = ? WHERE key = ?", new Object[]{ "[" + json.substring( 1 ) + "]", "courses" } );
        }
        show( startHome() );
        assertEquals( "PHD PG UG DIPLOMA CERTIFICATE", t( page, R.id.course_level_name1 ) + " " + t( page, R.id.course_level_name2 ) + " "
                + t( page, R.id.course_level_name3 ) + " " + t( page, R.id.course_level_name4 ) + " " + t( page, R.id.course_level_name5 ) );
        assertEquals( "13 COURSES", count() );
        tap( page.findViewById( R.id.course_level_layout5 ) );
        assertEquals( "05 COURSES", count() );
    }
}
