/*
 * Tests the courses page (page 2) on a screen 1500dp tall, so that rows up to index 4 are laid out
 * and their view holders exist. It covers the level tabs with their icons, order and hidden extra
 * tabs, the course count label, and marking courses from applied_courses_id. It also covers
 * opening one course row's details at a time, keeping the chosen level over pause and resume, and
 * a course with no name or degree. countText joins the number and the noun, so one string such as
 * 05 COURSES checks both labels.
 */
package com.albenia.demoapp.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config( qualifiers = "h1500dp" )
public class CoursesFragmentTest extends AppTestBase
{
    private View page;

    private String countText()
    {
        return text( page, R.id.courses_count ) + " " + text( page, R.id.course_text );
    }

    private View course( int i )
    {
        // Only works for a row that is laid out; for any other row the view holder is null and the
        // call fails.
        return ( ( RecyclerView ) page.findViewById( R.id.courses_list_view ) ).findViewHolderForAdapterPosition( i ).itemView;
    }

    private void show( HomeActivity home )
    {
        showPage( home, 2 );
        idle();
        page = pageView( home, 2 );
    }

    @Test
    public void levelTapListsItsCoursesAndIsKeptOverPause()
    {
        // Course id 201 is stored as applied before the start, which is why the first PG row reads
        // Applied.
        prefs().edit().putStringSet( "applied_courses_id", Collections.singleton( "201" ) ).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        show( controller.get() );
        assertEquals( "PG", text( page, R.id.course_level_name1 ) );
        ImageView pg = ( ImageView ) page.findViewById( R.id.course_level_image1 );
        assertEquals( R.drawable.ic_post_graduate, shadowOf( pg.getDrawable() ).getCreatedFromResId() );
        assertEquals( "UG", text( page, R.id.course_level_name2 ) );
        assertEquals( View.GONE, page.findViewById( R.id.course_level_layout3 ).getVisibility() );
        // The number is zero-padded to two digits and the noun is singular for one course: 01
        // COURSE, but 05 COURSES.
        assertEquals( "01 COURSE", countText() );
        assertEquals( "Applied", text( course( 0 ), R.id.apply_button ) );

        // Tapping the second tab, UG, lists its 5 courses across groups, with Engineering first
        // and Sciences last.
        tap( page.findViewById( R.id.course_level_layout2 ) );
        assertEquals( "05 COURSES", countText() );
        assertEquals( "Engineering", text( course( 0 ), R.id.course_group_name ) );
        assertEquals( "Sciences", text( course( 4 ), R.id.course_group_name ) );
        // Only one row shows its details at a time: the first row starts open, and tapping row 1's
        // image area moves the details there.
        assertEquals( View.VISIBLE, course( 0 ).findViewById( R.id.course_item_detail ).getVisibility() );
        tap( course( 1 ).findViewById( R.id.course_item_imageLL ) );
        assertEquals( View.GONE, course( 0 ).findViewById( R.id.course_item_detail ).getVisibility() );
        assertEquals( View.VISIBLE, course( 1 ).findViewById( R.id.course_item_detail ).getVisibility() );

        controller.pause().resume();
        assertEquals( "05 COURSES", countText() );
    }

    @Test
    public void showsTheLastFiveLevelsReversedWithPgFirst()
    {
        String json = "", courses = "{}";
        // Each level has one group, and each pass adds two empty courses to a list that starts
        // with one. The counts are therefore UG 3, Certificate 5, diploma 7, UG 9, PG 11 and PhD
        // 13.
        for ( String level : new String[]{ "UG", "Certificate", "diploma", "UG", "PG", "PhD" } )
        {
            courses += ",{},{}";
            json += ",{\"level\":\"" + level + "\",\"course_groups\":[{\"name\":\"G\",\"courses\":[" + courses + "]}]}";
        }
        putInfo( "courses", "[" + json.substring( 1 ) + "]" );
        show( startHome() );
        // Only the last five levels are shown, so the first UG with 3 courses is dropped. They
        // appear in reverse order with PG moved to the front and names in upper case: PG 11, PHD
        // 13, UG 9, DIPLOMA 7, CERTIFICATE 5. The first tab therefore counts 11 and the fifth
        // counts 5.
        assertEquals( "PG PHD UG DIPLOMA CERTIFICATE", text( page, R.id.course_level_name1 ) + " " + text( page, R.id.course_level_name2 ) + " "
                + text( page, R.id.course_level_name3 ) + " " + text( page, R.id.course_level_name4 ) + " " + text( page, R.id.course_level_name5 ) );
        assertEquals( "11 COURSES", countText() );
        tap( page.findViewById( R.id.course_level_layout5 ) );
        assertEquals( "05 COURSES", countText() );
    }

    @Test
    public void aCourseWithoutNameOrDegreeShowsNoneOfTheLastOne()
    {
        // UG holds one empty course and PG holds M.Tech. PG is shown first, so row 0 shows M.Tech
        // until the UG tab is tapped.
        putInfo( "courses", "[{\"level\":\"UG\",\"course_groups\":[{\"name\":\"G\",\"courses\":[{}]}]},"
                + "{\"level\":\"PG\",\"course_groups\":[{\"name\":\"G\",\"courses\":[{\"name\":\"M.Tech\",\"degree\":\"M.Tech\"}]}]}]" );
        show( startHome() );
        assertEquals( "M.Tech", text( course( 0 ), R.id.course_label ) );
        tap( page.findViewById( R.id.course_level_layout2 ) );
        // The empty UG course must show a blank label and degree, not the M.Tech text the row held
        // before.
        assertEquals( "", text( course( 0 ), R.id.course_label ) + text( course( 0 ), R.id.text_course_degree ) );
    }
}
