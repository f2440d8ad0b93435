/*
 * Tests the news page, page 7 of home, by writing a news document with writeData and waiting with
 * settleList for the expected number of rows. Items are ordered newest first by timestamp, and a
 * later visit after a move to page 6 adds only items not shown yet. The list still fills after the
 * activity is recreated, and a tap on a row or its thumbnail opens the item's URL. An empty feed
 * shows the empty text until news arrives.
 */
package com.albenia.demoapp.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsFragmentTest extends AppTestBase
{
    private static String item( String title, long time )
    {
        return "{\"title\":\"" + title + "\",\"url\":\"https://news.example/" + time + "\",\"timestamp\":" + time
                + ",\"author\":\"Office " + time + "\",\"summary\":\"About " + title + "\"}";
    }

    private void news( String... items ) throws Exception
    {
        writeData( "{\"news\":[" + String.join( ",", items ) + "]}" );
    }

    private NewsFragment page( HomeActivity home )
    {
        showPage( home, 7 );
        return fragment( home, NewsFragment.class );
    }

    private RecyclerView settle( NewsFragment f, int n ) throws Exception
    {
        return settleList( f, R.id.news_list, n );
    }

    @Test
    public void showsTheNewsNewestFirst() throws Exception
    {
        news( item( "Exams", 1000 ), item( "Fest", 2000 ) );
        HomeActivity home = startHome();
        RecyclerView list = settle( page( home ), 2 );
        assertEquals( "Fest", text( list, 0, R.id.news_title ) );
        assertEquals( "About Fest", text( list, 0, R.id.news_summary ) );
        assertEquals( "Office 2000", text( list, 0, R.id.news_author ) );
        assertEquals( "Exams", text( list, 1, R.id.news_title ) );
    }

    @Test
    public void aLaterVisitAddsOnlyTheNewerItemsAtTheTop() throws Exception
    {
        news( item( "Exams", 1000 ) );
        HomeActivity home = startHome();
        settle( page( home ), 1 );
        // Exams is written again; the list ending at three rows shows the old item is not added
        // twice.
        news( item( "Exams", 1000 ), item( "Fest", 2000 ), item( "Sports", 3000 ) );
        showPage( home, 6 );
        RecyclerView list = settle( page( home ), 3 );
        assertEquals( "Sports", text( list, 0, R.id.news_title ) );
        assertEquals( "Fest", text( list, 1, R.id.news_title ) );
        assertEquals( "Exams", text( list, 2, R.id.news_title ) );
    }

    @Test
    public void theNewsReachThePageRestoredWithTheScreen() throws Exception
    {
        news( item( "Fest", 2000 ) );
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        showPage( controller.get(), 6 );
        // recreate replaces the activity, so controller.get() below returns the new instance.
        // Reaching one row in settle is the whole check.
        controller.recreate();
        settle( page( controller.get() ), 1 );
    }

    @Test
    public void aTapOnAnItemOrItsPictureOpensItsUrl() throws Exception
    {
        news( item( "Fest", 2000 ) );
        HomeActivity home = startHome();
        View row = settle( page( home ), 1 ).findViewHolderForAdapterPosition( 0 ).itemView;
        for ( View v : new View[]{ row, row.findViewById( R.id.news_thumbnail ) } )
        {
            v.performClick();
            // getNextStartedActivity takes the intent off the queue, so each loop pass reads the
            // intent its own click started.
            Intent opened = shadowOf( home ).getNextStartedActivity();
            assertEquals( Intent.ACTION_VIEW, opened.getAction() );
            assertEquals( "https://news.example/2000", opened.getDataString() );
        }
    }

    @Test
    public void noNewsShowsTheEmptyTextUntilSomeArrive() throws Exception
    {
        HomeActivity home = startHome();
        NewsFragment f = page( home );
        RecyclerView list = settle( f, 0 );
        // The empty view is kept from this first visit and checked again after the revisit, so the
        // test relies on the page keeping the same view.
        View empty = f.getView().findViewById( R.id.news_empty );
        assertEquals( View.VISIBLE, empty.getVisibility() );
        assertEquals( View.GONE, list.getVisibility() );
        news( item( "Fest", 2000 ) );
        showPage( home, 6 );
        settle( page( home ), 1 );
        assertEquals( View.GONE, empty.getVisibility() );
        assertEquals( "Fest", text( list, 0, R.id.news_title ) );
    }
}
