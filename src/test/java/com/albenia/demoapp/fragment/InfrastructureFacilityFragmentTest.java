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
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InfrastructureFacilityFragmentTest extends AppTestBase
{
    private View page;

    private String t( View v, int id )
    {
        return ( ( TextView ) v.findViewById( id ) ).getText().toString();
    }

    private void tap( View v )
    {
        v.performClick();
        shadowOf( android.os.Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
    }

    private void show( HomeActivity home )
    {
        showPage( home, 3 );
        page = ( ( Fragment ) pager( home ).getAdapter().instantiateItem( pager( home ), 3 ) ).getView();
    }

    @Test
    public void logoOrGridTapShowsTheFacilityAndIsKeptOverPause()
    {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        show( controller.get() );
        assertEquals( "Medical Centre", t( page, R.id.infrastructure_facility_logo_name8 ) );

        tap( page.findViewById( R.id.infrastructure_facility_logo_layout3 ) );
        assertEquals( "Hostel", t( page, R.id.infrastructure_facility_name ) );
        assertTrue( page.findViewById( R.id.infrastructure_facility_logo_layout3 ).isSelected() );
        WebView about = ( WebView ) page.findViewById( R.id.infrastructure_facility_about );
        assertTrue( shadowOf( about ).getLastLoadDataWithBaseURL().data.contains( "Separate hostels" ) );

        tap( page.findViewById( R.id.infrastructure_facility_more_facilities ) );
        View wifi = ( ( RecyclerView ) page.findViewById( R.id.infrastructure_facility_recylerview ) ).findViewHolderForAdapterPosition( 1 ).itemView;
        assertEquals( "Wi-Fi Campus", t( wifi, R.id.infrastructure_facility_logo_name ) );
        tap( wifi );
        assertEquals( "Wi-Fi Campus", t( page, R.id.infrastructure_facility_name ) );
        assertTrue( wifi.isSelected() );

        controller.pause().resume();
        assertEquals( "Wi-Fi Campus", t( page, R.id.infrastructure_facility_name ) );
    }

    @Test
    public void eightFacilitiesFillTheSlotsWithoutMore()
    {
        String json = "{\"facilities\":[" + String.join( ",", Collections.nCopies( 8, "{\"name\":\"F\",\"images\":[{}]}" ) ) + "]}";
        try ( SQLiteDatabase db = new CollegeDataHelper( RuntimeEnvironment.getApplication() ).getWritableDatabase() )
        {
            db.execSQL( "UPDATE info SET value = ? WHERE key = ?", new Object[]{ json, "campus" } );
        }
        show( startHome() );
        assertEquals( View.VISIBLE, page.findViewById( R.id.infrastructure_facility_logo_layout8 ).getVisibility() );
        assertEquals( View.GONE, page.findViewById( R.id.infrastructure_facility_more_facilities ).getVisibility() );
    }
}
