/*
 * Tests the placement page, page 4 of home, using the data startHome provides and placement JSON
 * set with putInfo. Packages, company lists and HTML sections load into their views, and values
 * written as a form of none or null hide their section. The logo grid is hidden without a network,
 * and JSON that cannot be parsed hides the package and about sections.
 */
package com.albenia.demoapp.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.adapter.LogosAdapter;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.widget.GridSpacingDecoration;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlacementFragmentTest extends AppTestBase
{
    private View page()
    {
        HomeActivity home = startHome();
        showPage( home, 4 );
        return pageView( home, 4 );
    }

    @Test
    public void showsPackagesCompaniesAndLogos()
    {
        View page = page();
        assertEquals( "12 LPA", text( page, R.id.text_highest_package ) );
        assertEquals( "5 LPA", text( page, R.id.text_average_package ) );
        WebView companies = ( WebView ) page.findViewById( R.id.top_visiting_company );
        assertTrue( shadowOf( companies ).getLastLoadDataWithBaseURL().data.contains( "<li>Northwind Systems</li>" ) );
        // read as they are, so a % or # in the text stays
        assertTrue( shadowOf( ( WebView ) page.findViewById( R.id.about_placement ) ).getLastLoadDataWithBaseURL().data.contains( "The placement cell" ) );
        assertTrue( shadowOf( ( WebView ) page.findViewById( R.id.desc_placement ) ).getLastLoadDataWithBaseURL().data.contains( "Over 300 offers" ) );
        RecyclerView logos = ( RecyclerView ) page.findViewById( R.id.top_companies_logos );
        // Four logos are in the adapter, laid out with a GridSpacingDecoration as the first
        // decoration.
        assertEquals( 4, ( ( LogosAdapter ) logos.getAdapter() ).getItemCount() );
        assertTrue( logos.getItemDecorationAt( 0 ) instanceof GridSpacingDecoration );
    }

    @Test
    public void hidesNoneValuesAndLogosWithoutNetwork()
    {
        // NONE with an rs. or $ prefix, None and null, in any case, count as no value. The
        // description holds real HTML, and one logo is given.
        String json = "{\"highest_salary\":\"rs.NONE\",\"average_salary\":\"$none\",\"about\":\"None\",\"top_visiting_company\":\"null\","
                + "\"placement_desc\":\"<p>D</p>\",\"company_logos\":[{\"local\":\"company1.png\"}]}";
        putInfo( "placements", json );
        // Offline, so the logo grid stays hidden even with a logo entry.
        setNetwork( null );
        View page = page();
        String shown = "";
        // One character per section in this order, V when visible and - otherwise, so "----V-"
        // means only the description shows.
        for ( int id : new int[]{ R.id.highest_package_layout, R.id.avg_package_layout, R.id.about_placement,
                R.id.top_visiting_company, R.id.desc_placement, R.id.top_companies_logos } )
        {
            shown += page.findViewById( id ).getVisibility() == View.VISIBLE ? "V" : "-";
        }
        assertEquals( "----V-", shown );
    }

    @Test
    public void placementDataThatCannotBeReadShowsNoSection()
    {
        // A truncated document that cannot be parsed.
        putInfo( "placements", "{\"about\":" );
        View page = page();
        assertEquals( View.GONE, page.findViewById( R.id.highest_package_layout ).getVisibility() );
        assertEquals( View.GONE, page.findViewById( R.id.about_placement ).getVisibility() );
    }
}
