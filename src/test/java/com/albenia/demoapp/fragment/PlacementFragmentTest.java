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

import static android.content.Context.CONNECTIVITY_SERVICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlacementFragmentTest extends AppTestBase
{
    private View page()
    {
        HomeActivity home = startHome();
        showPage( home, 4 );
        return ( ( Fragment ) pager( home ).getAdapter().instantiateItem( pager( home ), 4 ) ).getView();
    }

    private String web( View page, int id )
    {
        WebView web = ( WebView ) page.findViewById( id );
        return shadowOf( web ).getLastLoadData() != null ? shadowOf( web ).getLastLoadData().data : shadowOf( web ).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsPackagesCompaniesAndLogos()
    {
        View page = page();
        assertEquals( "12 LPA", ( ( TextView ) page.findViewById( R.id.text_highest_package ) ).getText().toString() );
        assertEquals( "5 LPA", ( ( TextView ) page.findViewById( R.id.text_average_package ) ).getText().toString() );
        assertTrue( web( page, R.id.top_visiting_company ).contains( "<li>Northwind Systems</li>" ) );
        assertTrue( web( page, R.id.about_placement ).contains( "The placement cell" ) );
        assertTrue( web( page, R.id.desc_placement ).contains( "Over 300 offers" ) );
        RecyclerView logos = ( RecyclerView ) page.findViewById( R.id.top_companies_logos );
        assertEquals( View.VISIBLE, logos.getVisibility() );
        assertEquals( 4, ( ( LogosAdapter ) logos.getAdapter() ).getItemCount() );
        assertTrue( logos.getItemDecorationAt( 0 ) instanceof GridSpacingDecoration );
    }

    @Test
    public void hidesNoneValuesAndLogosWithoutNetwork()
    {
        SQLiteDatabase db = new CollegeDataHelper( RuntimeEnvironment.getApplication() ).getWritableDatabase();
        String json = "{\"highest_salary\":\"rs.NONE\",\"average_salary\":\"$none\",\"about\":\"None\",\"top_visiting_company\":\"null\","
                + "\"placement_desc\":\"<p>D</p>\",\"company_logos\":[{\"local\":\"company1.png\"}]}";
        db.execSQL( "UPDATE info SET value = ? WHERE key = ?", new Object[]{ json, "placements" } );
        db.close();
        shadowOf( ( ConnectivityManager ) RuntimeEnvironment.getApplication().getSystemService( CONNECTIVITY_SERVICE ) ).setActiveNetworkInfo( null );
        View page = page();
        assertEquals( View.GONE, page.findViewById( R.id.highest_package_layout ).getVisibility() );
        assertEquals( View.GONE, page.findViewById( R.id.avg_package_layout ).getVisibility() );
        assertEquals( View.GONE, page.findViewById( R.id.about_placement ).getVisibility() );
        assertEquals( View.GONE, page.findViewById( R.id.top_visiting_company ).getVisibility() );
        assertEquals( View.VISIBLE, page.findViewById( R.id.desc_placement ).getVisibility() );
        assertEquals( View.GONE, page.findViewById( R.id.top_companies_logos ).getVisibility() );
    }
}
