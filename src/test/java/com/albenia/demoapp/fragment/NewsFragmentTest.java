package com.albenia.demoapp.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.RequestManager;
import com.android.volley.RequestQueue;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Set;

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

    static <T> T find( HomeActivity home, Class<T> type )
    {
        return type.cast( home.getSupportFragmentManager().findFragmentByTag( "institute" ).getChildFragmentManager()
                .getFragments().stream().filter( type::isInstance ).findFirst().get() );
    }

    static String text( View view, int id )
    {
        return ( ( TextView ) view.findViewById( id ) ).getText().toString();
    }

    static String text( RecyclerView list, int position, int id )
    {
        return text( list.findViewHolderForAdapterPosition( position ).itemView, id );
    }

    static Set<?> pending( HomeActivity home ) throws Exception
    {
        Field current = RequestQueue.class.getDeclaredField( "mCurrentRequests" );
        current.setAccessible( true );
        return ( Set<?> ) current.get( RequestManager.getInstance( home ).getRequestQueue() );
    }

    private NewsFragment page( HomeActivity home )
    {
        showPage( home, 7 );
        return find( home, NewsFragment.class );
    }

    private RecyclerView settle( HomeActivity home, NewsFragment f, int n ) throws Exception
    {
        RecyclerView list = ( RecyclerView ) f.getView().findViewById( R.id.news_list );
        Set<?> pending = pending( home );
        waitUntil( () -> pending.isEmpty() && list.getChildCount() >= Math.min( n, 1 ) );
        assertEquals( n, list.getAdapter().getItemCount() );
        return list;
    }

    @Test
    public void showsTheNewsNewestFirst() throws Exception
    {
        news( item( "Exams", 1000 ), item( "Fest", 2000 ) );
        HomeActivity home = startHome();
        RecyclerView list = settle( home, page( home ), 2 );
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
        settle( home, page( home ), 1 );
        news( item( "Exams", 1000 ), item( "Fest", 2000 ), item( "Sports", 3000 ) );
        showPage( home, 6 );
        RecyclerView list = settle( home, page( home ), 3 );
        assertEquals( "Sports", text( list, 0, R.id.news_title ) );
        assertEquals( "Fest", text( list, 1, R.id.news_title ) );
        assertEquals( "Exams", text( list, 2, R.id.news_title ) );
    }

    @Test
    public void aTapOnAnItemOrItsPictureOpensItsUrl() throws Exception
    {
        news( item( "Fest", 2000 ) );
        HomeActivity home = startHome();
        View row = settle( home, page( home ), 1 ).findViewHolderForAdapterPosition( 0 ).itemView;
        for ( View v : new View[]{ row, row.findViewById( R.id.news_thumbnail ) } )
        {
            v.performClick();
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
        RecyclerView list = settle( home, f, 0 );
        View empty = f.getView().findViewById( R.id.news_empty );
        assertEquals( View.VISIBLE, empty.getVisibility() );
        assertEquals( View.GONE, list.getVisibility() );
        news( item( "Fest", 2000 ) );
        showPage( home, 6 );
        settle( home, page( home ), 1 );
        assertEquals( View.GONE, empty.getVisibility() );
        assertEquals( "Fest", text( list, 0, R.id.news_title ) );
    }
}
