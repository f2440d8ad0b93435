package com.albenia.demoapp.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.CollegeDataHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfrastructureFacilityFragmentTest extends AppTestBase
{
    private View page( HomeActivity home )
    {
        showPage( home, 3 );
        return ( ( Fragment ) pager( home ).getAdapter().instantiateItem( pager( home ), 3 ) ).getView();
    }

    private String text( View v, int id )
    {
        return ( ( TextView ) v.findViewById( id ) ).getText().toString();
    }

    private void tap( View v )
    {
        v.performClick();
        shadowOf( getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
    }

    @Test
    public void logoOrGridTapShowsTheFacilityAndIsKeptOverPause()
    {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        View page = page( controller.get() );
        assertEquals( "Library", text( page, R.id.infrastructure_facility_logo_name1 ) );
        assertEquals( "Medical Centre", text( page, R.id.infrastructure_facility_logo_name8 ) );
        assertEquals( "Library", text( page, R.id.infrastructure_facility_name ) );

        tap( page.findViewById( R.id.infrastructure_facility_logo_layout3 ) );
        assertEquals( "Hostel", text( page, R.id.infrastructure_facility_name ) );
        assertTrue( page.findViewById( R.id.infrastructure_facility_logo_layout3 ).isSelected() );
        WebView about = ( WebView ) page.findViewById( R.id.infrastructure_facility_about );
        assertTrue( shadowOf( about ).getLastLoadDataWithBaseURL().data.contains( "Separate hostels" ) );

        tap( page.findViewById( R.id.infrastructure_facility_more_facilities ) );
        RecyclerView grid = ( RecyclerView ) page.findViewById( R.id.infrastructure_facility_recylerview );
        assertEquals( View.VISIBLE, grid.getVisibility() );
        View wifi = grid.findViewHolderForAdapterPosition( 1 ).itemView;
        assertEquals( "Wi-Fi Campus", text( wifi, R.id.infrastructure_facility_logo_name ) );
        tap( wifi );
        assertEquals( "Wi-Fi Campus", text( page, R.id.infrastructure_facility_name ) );
        assertTrue( wifi.isSelected() );

        controller.pause().resume();
        assertEquals( "Wi-Fi Campus", text( page, R.id.infrastructure_facility_name ) );
        assertTrue( shadowOf( about ).getLastLoadDataWithBaseURL().data.contains( "Fast wireless" ) );
    }

    @Test
    public void eightFacilitiesFillTheSlotsWithoutMore()
    {
        StringBuilder json = new StringBuilder( "{\"facilities\":[" );
        for ( int i = 1; i <= 8; i++ )
        {
            json.append( i > 1 ? "," : "" ).append( "{\"name\":\"F" ).append( i ).append( "\",\"about\":\"A\",\"images\":[{}]}" );
        }
        SQLiteDatabase db = new CollegeDataHelper( RuntimeEnvironment.getApplication() ).getWritableDatabase();
        db.execSQL( "UPDATE info SET value = ? WHERE key = ?", new Object[]{ json + "]}", "campus" } );
        db.close();
        View page = page( startHome() );
        assertEquals( "F8", text( page, R.id.infrastructure_facility_logo_name8 ) );
        assertEquals( View.VISIBLE, page.findViewById( R.id.infrastructure_facility_logo_layout8 ).getVisibility() );
        assertEquals( View.GONE, page.findViewById( R.id.infrastructure_facility_more_facilities ).getVisibility() );
    }
}
