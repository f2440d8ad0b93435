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

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config( qualifiers = "h1500dp" )
public class CoursesFragmentTest extends AppTestBase
{
    private View page( HomeActivity home )
    {
        showPage( home, 2 );
        shadowOf( getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        return ( ( Fragment ) pager( home ).getAdapter().instantiateItem( pager( home ), 2 ) ).getView();
    }

    private String text( View v, int id )
    {
        return ( ( TextView ) v.findViewById( id ) ).getText().toString();
    }

    private View course( View page, int position )
    {
        return ( ( RecyclerView ) page.findViewById( R.id.courses_list_view ) ).findViewHolderForAdapterPosition( position ).itemView;
    }

    private void tap( View v )
    {
        v.performClick();
        shadowOf( getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
    }

    @Test
    public void levelTapListsItsCoursesAndIsKeptOverPause()
    {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        View page = page( controller.get() );
        assertEquals( "PG", text( page, R.id.course_level_name1 ) );
        assertEquals( R.drawable.ic_post_graduate, shadowOf( ( ( ImageView ) page.findViewById( R.id.course_level_image1 ) ).getDrawable() ).getCreatedFromResId() );
        assertEquals( "UG", text( page, R.id.course_level_name2 ) );
        assertEquals( View.GONE, page.findViewById( R.id.course_level_layout3 ).getVisibility() );
        assertEquals( "01 COURSE", text( page, R.id.courses_count ) + " " + text( page, R.id.course_text ) );

        tap( page.findViewById( R.id.course_level_layout2 ) );
        assertEquals( "05 COURSES", text( page, R.id.courses_count ) + " " + text( page, R.id.course_text ) );
        assertEquals( "Engineering", text( course( page, 0 ), R.id.course_group_name ) );
        assertEquals( View.VISIBLE, course( page, 0 ).findViewById( R.id.course_item_detail ).getVisibility() );
        tap( course( page, 1 ).findViewById( R.id.course_item_imageLL ) );
        assertEquals( View.GONE, course( page, 0 ).findViewById( R.id.course_item_detail ).getVisibility() );
        assertEquals( View.VISIBLE, course( page, 1 ).findViewById( R.id.course_item_detail ).getVisibility() );

        controller.pause().resume();
        shadowOf( getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
        assertEquals( "05", text( page, R.id.courses_count ) );
        assertTrue( page.findViewById( R.id.course_level_layout2 ).isSelected() );
    }

    @Test
    public void coursesAppliedBeforeShowApplied()
    {
        RuntimeEnvironment.getApplication().getSharedPreferences( "college_guide_prefs", 0 ).edit()
                .putStringSet( "applied_courses_id", Collections.singleton( "201" ) ).commit();
        View page = page( startHome() );
        assertEquals( "MBA", text( course( page, 0 ), R.id.course_label ) );
        assertEquals( "Applied", text( course( page, 0 ), R.id.apply_button ) );
    }

    private static String level( String name, int size )
    {
        StringBuilder courses = new StringBuilder();
        for ( int i = 1; i <= size; i++ )
        {
            courses.append( i > 1 ? "," : "" ).append( "{\"id\":\"" ).append( i ).append( "\",\"name\":\"C" ).append( i ).append( "\"}" );
        }
        return "{\"level\":\"" + name + "\",\"course_groups\":[{\"name\":\"G\",\"courses\":[" + courses + "]}]}";
    }

    @Test
    public void showsTheLastFiveLevelsInReverseOrder()
    {
        SQLiteDatabase db = new CollegeDataHelper( RuntimeEnvironment.getApplication() ).getWritableDatabase();
        String json = "[" + level( "UG", 1 ) + "," + level( "Certificate", 12 ) + "," + level( "diploma", 2 ) + ","
                + level( "UG", 3 ) + "," + level( "PG", 4 ) + "," + level( "PhD", 5 ) + "]";
        db.execSQL( "UPDATE info SET value = ? WHERE key = ?", new Object[]{ json, "courses" } );
        db.close();
        View page = page( startHome() );
        assertEquals( "PHD", text( page, R.id.course_level_name1 ) );
        assertEquals( "PG", text( page, R.id.course_level_name2 ) );
        assertEquals( "UG", text( page, R.id.course_level_name3 ) );
        assertEquals( "DIPLOMA", text( page, R.id.course_level_name4 ) );
        assertEquals( "CERTIFICATE", text( page, R.id.course_level_name5 ) );
        assertEquals( "05", text( page, R.id.courses_count ) );
        tap( page.findViewById( R.id.course_level_layout5 ) );
        assertEquals( "12 COURSES", text( page, R.id.courses_count ) + " " + text( page, R.id.course_text ) );
    }
}
