package com.albenia.demoapp.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.adapter.LogosAdapter;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.CollegeDataHelper;
import com.albenia.demoapp.widget.GridSpacingDecoration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlacementFragmentTest extends AppTestBase
{
    private View page()
    {
        HomeActivity home = startHome();
        showPage( home, 4 );
        return ( ( Fragment ) pager( home ).getAdapter().instantiateItem( pager( home ), 4 ) ).getView();
    }

    @Test
    public void showsPackagesCompaniesAndLogos()
    {
        View page = page();
        assertEquals( "12 LPA", ( ( TextView ) page.findViewById( R.id.text_highest_package ) ).getText().toString() );
        assertEquals( "5 LPA", ( ( TextView ) page.findViewById( R.id.text_average_package ) ).getText().toString() );
        WebView companies = ( WebView ) page.findViewById( R.id.top_visiting_company );
        assertTrue( shadowOf( companies ).getLastLoadDataWithBaseURL().data.contains( "<li>Northwind Systems</li>" ) );
        assertTrue( shadowOf( ( WebView ) page.findViewById( R.id.about_placement ) ).getLastLoadData().data.contains( "The placement cell" ) );
        assertTrue( shadowOf( ( WebView ) page.findViewById( R.id.desc_placement ) ).getLastLoadData().data.contains( "Over 300 offers" ) );
        RecyclerView logos = ( RecyclerView ) page.findViewById( R.id.top_companies_logos );
        assertEquals( 4, ( ( LogosAdapter ) logos.getAdapter() ).getItemCount() );
        assertTrue( logos.getItemDecorationAt( 0 ) instanceof GridSpacingDecoration );
    }

    @Test
    public void hidesNoneValuesAndLogosWithoutNetwork()
    {
        String json = "{\"highest_salary\":\"rs.NONE\",\"average_salary\":\"$none\",\"about\":\"None\",\"top_visiting_company\":\"null\","
                + "\"placement_desc\":\"<p>D</p>\",\"company_logos\":[{\"local\":\"company1.png\"}]}";
        try ( SQLiteDatabase db = new CollegeDataHelper( RuntimeEnvironment.getApplication() ).getWritableDatabase() )
        {
            db.execSQL( "UPDATE info SET value = ? WHERE key = ?", new Object[]{ json, "placements" } );
        }
        shadowOf( ( ConnectivityManager ) RuntimeEnvironment.getApplication().getSystemService( "connectivity" ) ).setActiveNetworkInfo( null );
        View page = page();
        String shown = "";
        for ( int id : new int[]{ R.id.highest_package_layout, R.id.avg_package_layout, R.id.about_placement,
                R.id.top_visiting_company, R.id.desc_placement, R.id.top_companies_logos } )
        {
            shown += page.findViewById( id ).getVisibility() == View.VISIBLE ? "V" : "-";
        }
        assertEquals( "----V-", shown );
    }
}
