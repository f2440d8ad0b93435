/*
 * Drives HomeActivity's navigation on a 360dp by 640dp screen. It covers the drawer and its
 * first-start behaviour, and what a page change does to the title, action bar, keyboard, options
 * menu and analytics log. It also covers hiding the bar while scrolling three kinds of scrolling
 * view, the apply form's WebView with its offline and host-not-found error screens, and the order
 * in which back presses are handled. Private helpers wrap page switching, drawer state and the
 * options menu, so each test reads as user actions followed by assertions. Many steps drain the
 * main looper first, because work posted there only takes effect once it has run.
 */
package com.albenia.demoapp.activity;

import android.content.Context;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.AppConfig;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config( qualifiers = "w360dp-h640dp" )
public class NavigationTest extends AppTestBase
{
    /**
     * Switches pages and runs the posted work before looking up the view, so anything the page
     * sets up through the looper is in place when the view is returned.
     */
    private View page( HomeActivity home, int n )
    {
        showPage( home, n );
        idle();
        return pageView( home, n );
    }

    private DrawerLayout drawer( HomeActivity home )
    {
        return ( DrawerLayout ) home.findViewById( R.id.drawer_layout );
    }

    /**
     * The first idle runs work queued by the tap, such as the close request. The second idle runs
     * the callbacks that fire once the slide has finished, which is what isDrawerOpen and the
     * title depend on.
     */
    private void settle( HomeActivity home )
    {
        idle();
        drawer( home ).computeScroll();  // the frame that ends the drawer's slide
        idle();
    }

    private boolean drawerOpen( HomeActivity home )
    {
        return drawer( home ).isDrawerOpen( home.findViewById( R.id.navigation_drawer ) );
    }

    /**
     * A fresh RoboMenu is filled on each call, so the result reflects the options the activity
     * offers in its current state rather than an earlier one.
     */
    private RoboMenu menu( HomeActivity home )
    {
        RoboMenu menu = new RoboMenu( home );
        home.onCreatePanelMenu( Window.FEATURE_OPTIONS_PANEL, menu );
        return menu;
    }

    private boolean barShown( HomeActivity home )
    {
        return home.getSupportActionBar().isShowing();
    }

    private String title( HomeActivity home )
    {
        return home.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void drawerOpensOnFirstStartShowsTheGlobalMenuAndTapShowsTheSection()
    {
        HomeActivity home = startHome();
        // Work queued during startup runs here, and the drawer being open on a first start depends
        // on it.
        idle();
        assertTrue( drawerOpen( home ) );
        // While the drawer is open the apply action is absent from the menu; the page-change test
        // below finds it visible once the drawer is closed.
        assertNull( menu( home ).findItem( R.id.action_apply ) );
        Spanned privacy = ( Spanned ) ( ( TextView ) home.findViewById( R.id.text_view_privacy ) ).getText();
        // The first link in the privacy text must carry this institute's id as a query parameter.
        assertTrue( privacy.getSpans( 0, privacy.length(), URLSpan.class )[ 0 ].getURL().contains( "institute_id=" + AppConfig.instituteId ) );

        AbsListView sections = ( AbsListView ) home.findViewById( R.id.navigation_grid );
        // Position 4 and id 4 stand for a tap on the fifth section. The pager index 4, the closed
        // drawer and the PLACEMENTS title all follow from that one position.
        sections.performItemClick( sections.getChildAt( 4 ), 4, 4 );
        settle( home );
        assertEquals( 4, pager( home ).getCurrentItem() );
        assertFalse( drawerOpen( home ) );
        assertEquals( "PLACEMENTS", title( home ) );
    }

    @Test
    public void drawerOpenedByTheUserIsNotOpenedOnTheNextStart()
    {
        HomeActivity home = startHome();
        idle();
        // Closing and then reopening without animation counts as an open made by the user. The
        // activity records it under navigation_drawer_learned, and a second start then leaves the
        // drawer closed.
        drawer( home ).closeDrawer( home.findViewById( R.id.navigation_drawer ), false );
        drawer( home ).openDrawer( home.findViewById( R.id.navigation_drawer ), false );
        idle();
        assertTrue( PreferenceManager.getDefaultSharedPreferences( home ).getBoolean( "navigation_drawer_learned", false ) );
        // The second start reads the same default shared preferences, so the stored flag carries
        // over to it.
        assertFalse( drawerOpen( startHome() ) );
    }

    @Test
    public void pageChangeSetsTitleShowsBarHidesKeyboardAndTracksTheScreen()
    {
        HomeActivity home = startReturningHome();
        // Page 8 holds the question form. Tapping ask reveals its title field, which is then given
        // focus and the soft keyboard, so the page change has a keyboard to hide.
        View qna = page( home, 8 );
        qna.findViewById( R.id.question_ask_button ).performClick();
        View field = qna.findViewById( R.id.institute_qna_question_title );
        shadowOf( home ).setCurrentFocus( field );
        InputMethodManager imm = ( InputMethodManager ) home.getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.showSoftInput( field, 0 );
        // The bar is hidden and the log cleared in advance, so each assertion below can only pass
        // because of the switch to page 7.
        home.hideActionBar();
        ShadowLog.clear();

        showPage( home, 7 );
        assertEquals( "NEWS", title( home ) );
        assertTrue( barShown( home ) );
        assertFalse( shadowOf( imm ).isSoftInputVisible() );
        assertTrue( menu( home ).findItem( R.id.action_apply ).isVisible() );
        // The first Analytics entry after the clear must name the new screen.
        assertTrue( ShadowLog.getLogsForTag( "Analytics" ).get( 0 ).msg.contains( "screen=NEWS" ) );
    }

    @Test
    public void scrollingDownHidesTheBarAndTheTopShowsIt()
    {
        // Twelve copies of one facility are stored as campus_life so that there is enough content
        // to scroll.
        String club = "{\"name\":\"Club\",\"about\":\"-\",\"icon\":{\"local\":\"life_3.png\"},\"images\":[{\"local\":\"life_3_photo.png\"}]}";
        String clubs = "{\"facilities\":[" + String.join( ",", Collections.nCopies( 12, club ) ) + "]}";
        putInfo( "campus_life", clubs );
        HomeActivity home = startReturningHome();
        ScrollView scroll = ( ScrollView ) page( home, 0 ).findViewById( R.id.home_scroll_view );
        // A 30-pixel scroll hides the bar with no idle in between, so the hide happens within the
        // scroll callback. Going back to the top only shows the bar again after idle.
        scroll.scrollTo( 0, 30 );
        assertFalse( barShown( home ) );
        scroll.scrollTo( 0, 0 );
        idle();
        assertTrue( barShown( home ) );

        RecyclerView courses = ( RecyclerView ) page( home, 2 ).findViewById( R.id.courses_list_view );
        courses.scrollBy( 0, 200 );
        assertFalse( barShown( home ) );
        // Scrolling by -5000 overshoots the top by far, so the list ends at its first row whatever
        // the row heights are.
        courses.scrollBy( 0, -5000 );
        idle();
        assertTrue( barShown( home ) );

        ListView campus = ( ListView ) page( home, 6 ).findViewById( R.id.campus_life_recycler );
        campus.scrollListBy( 400 );
        assertFalse( barShown( home ) );
        campus.scrollListBy( -5000 );
        idle();
        assertTrue( barShown( home ) );
    }

    @Test
    public void applyOpensTheFormAndRefreshLoadsItOnceOnline()
    {
        // This is the form address the apply page must load: the portal URL plus the
        // caf-login-signup path and this institute's id.
        String form = AppConfig.PORTAL_URL + "/caf-login-signup/?institute_id=" + AppConfig.instituteId;
        HomeActivity home = startReturningHome();
        home.onOptionsItemSelected( new RoboMenuItem( R.id.action_apply ) );
        // Choosing apply from the options menu lands on page 9, whose WebView must have loaded
        // exactly this form address.
        assertEquals( form, shadowOf( ( WebView ) page( home, 9 ).findViewById( R.id.institute_apply_webview ) ).getLastLoadedUrl() );
        assertEquals( "APPLY NOW", title( home ) );

        // Passing null takes the connection away. The returned NetworkInfo is kept and put back at
        // the second refresh.
        NetworkInfo online = setNetwork( null );
        home = startReturningHome();
        home.onOptionsItemSelected( new RoboMenuItem( R.id.action_apply ) );
        View page = page( home, 9 );
        WebView web = ( WebView ) page.findViewById( R.id.institute_apply_webview );
        assertEquals( View.VISIBLE, page.findViewById( R.id.error_layout ).getVisibility() );
        page.findViewById( R.id.refresh ).performClick();
        // A refresh while offline loads nothing, so the WebView still has no URL and the error
        // layout stays up.
        assertNull( shadowOf( web ).getLastLoadedUrl() );
        setNetwork( online );
        page.findViewById( R.id.refresh ).performClick();
        assertEquals( View.GONE, page.findViewById( R.id.error_layout ).getVisibility() );
        assertEquals( form, shadowOf( web ).getLastLoadedUrl() );
    }

    @Test
    public void aFormWhoseHostIsNotFoundKeepsTheErrorAndLoadsAgainWhenShown()
    {
        String form = AppConfig.PORTAL_URL + "/caf-login-signup/?institute_id=" + AppConfig.instituteId;
        HomeActivity home = startReturningHome();
        home.onOptionsItemSelected( new RoboMenuItem( R.id.action_apply ) );
        View page = page( home, 9 );
        WebView web = ( WebView ) page.findViewById( R.id.institute_apply_webview );
        // what the WebView reports when the portal's host is not found, then for the blank page
        WebViewClient client = shadowOf( web ).getWebViewClient();
        // The client answers a host-lookup error by loading about:blank. The blank page's start
        // and finish callbacks below must not hide the error layout.
        client.onReceivedError( web, WebViewClient.ERROR_HOST_LOOKUP, "not found", form );
        assertEquals( "about:blank", shadowOf( web ).getLastLoadedUrl() );
        client.onPageStarted( web, "about:blank", null );
        client.onPageFinished( web, "about:blank" );
        assertEquals( View.VISIBLE, page.findViewById( R.id.error_layout ).getVisibility() );
        // Leaving page 9 and coming back to it loads the form address again.
        page( home, 8 );
        page( home, 9 );
        assertEquals( form, shadowOf( web ).getLastLoadedUrl() );
    }

    @Test
    public void backClosesDrawerThenGoesBackInFormThenPagesThenLeaves()
    {
        HomeActivity home = startHome();
        idle();
        // The first back press closes the drawer opened at startup instead of changing page.
        home.onBackPressed();
        settle( home );
        assertFalse( drawerOpen( home ) );

        WebView web = ( WebView ) page( home, 9 ).findViewById( R.id.institute_apply_webview );
        // While the WebView can go back, back stays on page 9 and calls goBack exactly once. Once
        // it cannot, back moves from page 9 to page 8.
        shadowOf( web ).setCanGoBack( true );
        home.onBackPressed();
        assertEquals( 9, pager( home ).getCurrentItem() );
        assertEquals( 1, shadowOf( web ).getGoBackInvocations() );
        shadowOf( web ).setCanGoBack( false );
        home.onBackPressed();
        assertEquals( 8, pager( home ).getCurrentItem() );

        showPage( home, 1 );
        // From page 1 back goes to page 0, and only a back press on page 0 finishes the activity.
        home.onBackPressed();
        assertEquals( 0, pager( home ).getCurrentItem() );
        assertFalse( home.isFinishing() );
        home.onBackPressed();
        assertTrue( home.isFinishing() );
    }
}
