/*
 * Checks the first screen HomeActivity builds from the shared test data: ten sections from HOME to
 * APPLY NOW in the navigation grid, one pager page per section, and the college name on the home
 * page.
 */
package com.albenia.demoapp.activity;

import android.widget.AbsListView;
import android.widget.TextView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.adapter.NavDrawerAdapter;
import com.albenia.demoapp.app.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HomeActivityTest extends AppTestBase
{
    @Test
    public void startsWithTheTenSectionsPagesAndTheCollege()
    {
        HomeActivity home = startHome();

        NavDrawerAdapter sections = ( NavDrawerAdapter ) ( ( AbsListView ) home.findViewById( R.id.navigation_grid ) ).getAdapter();
        assertEquals( 10, sections.getCount() );
        assertEquals( "HOME", sections.getSection( 0 )[ 0 ] );
        assertEquals( "APPLY NOW", sections.getSection( 9 )[ 0 ] );
        // Because the pager count equals the section count, a grid position can serve as a page
        // index, which NavigationTest relies on.
        assertEquals( 10, pager( home ).getAdapter().getCount() );
        TextView name = ( TextView ) home.findViewById( R.id.home_college_name );
        assertEquals( "Albenia Institute of Technology", name.getText().toString() );
    }
}
