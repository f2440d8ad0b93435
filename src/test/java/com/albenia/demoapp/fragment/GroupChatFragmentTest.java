/*
 * Checks the group chat page, shown as page 5 of the home activity. Each test writes a chat
 * document with writeData, opens the page, and reads the chat list once settleList reports the
 * expected row count. The chat helper builds that document, so every test controls how many
 * messages exist, and one test writes none. The later-visit test rewrites the data, moves to page
 * 6 and back, and expects the list to grow at its end. The action bar test drives pause and resume
 * through an ActivityController instead of startHome.
 */
package com.albenia.demoapp.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GroupChatFragmentTest extends AppTestBase
{
    private void chat( int messages ) throws Exception
    {
        StringBuilder list = new StringBuilder();
        for ( int i = 1; i <= messages; i++ )
        {
            // The comma goes only before the second and later entries. The time is the string i
            // followed by "00", so message 1 has time 100 and message 3 has time 300.
            list.append( i > 1 ? "," : "" ).append( "{\"sender\":\"Student " + i + "\",\"text\":\"Hello " + i + "\",\"time\":" + i + "00}" );
        }
        // Each call writes the whole document, so chat(3) after chat(2) holds messages 1 to 3
        // under the same group of 4 members.
        writeData( "{\"group_chat\":{\"group\":{\"name\":\"Applicants\",\"members\":4},\"messages\":[" + list + "]}}" );
    }

    private GroupChatFragment page( HomeActivity home )
    {
        showPage( home, 5 );
        return fragment( home, GroupChatFragment.class );
    }

    private RecyclerView settle( GroupChatFragment f, int n ) throws Exception
    {
        return settleList( f, R.id.chat_list, n );
    }

    @Test
    public void showsTheGroupAndItsMessagesOldestFirst() throws Exception
    {
        chat( 2 );
        HomeActivity home = startHome();
        GroupChatFragment f = page( home );
        RecyclerView list = settle( f, 2 );
        assertEquals( "Applicants", text( f.getView(), R.id.group_name ) );
        assertEquals( "4 members", text( f.getView(), R.id.group_members ) );
        assertEquals( "Student 1", text( list, 0, R.id.message_sender ) );
        assertEquals( "Hello 1", text( list, 0, R.id.message_text ) );
        // The expected text comes from the same DateUtils call and flags applied to message 1's
        // time of 100, so both sides are formatted in the same locale and time zone.
        assertEquals( DateUtils.formatDateTime( home, 100, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME ),
                text( list, 0, R.id.message_time ) );
        assertEquals( "Student 2", text( list, 1, R.id.message_sender ) );
    }

    @Test
    public void aLaterVisitAppendsTheNewMessages() throws Exception
    {
        chat( 2 );
        HomeActivity home = startHome();
        settle( page( home ), 2 );
        chat( 3 );
        // Moving to page 6 and back makes the return to page 5 a later visit that must pick up the
        // rewritten data.
        showPage( home, 6 );
        RecyclerView list = settle( page( home ), 3 );
        assertEquals( "Hello 3", text( list, 2, R.id.message_text ) );
    }

    @Test
    public void resumingOnThisPageHidesTheActionBar() throws Exception
    {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity( HomeActivity.class ).setup();
        HomeActivity home = controller.get();
        showPage( home, 4 );
        controller.pause().resume();
        assertTrue( home.getSupportActionBar().isShowing() );
        page( home );
        assertTrue( home.getSupportActionBar().isShowing() );
        // Selecting the chat page did not hide the action bar by itself, and a resume on page 4
        // kept it shown; only this resume on the chat page hides it.
        controller.pause().resume();
        assertFalse( home.getSupportActionBar().isShowing() );
    }

    @Test
    public void noMessagesShowsTheEmptyText() throws Exception
    {
        HomeActivity home = startHome();
        GroupChatFragment f = page( home );
        RecyclerView list = settle( f, 0 );
        // No chat data was written, so these are the values the page shows without it.
        assertEquals( "Class of 2027", text( f.getView(), R.id.group_name ) );
        assertEquals( "0 members", text( f.getView(), R.id.group_members ) );
        assertEquals( View.VISIBLE, f.getView().findViewById( R.id.chat_empty ).getVisibility() );
        assertEquals( View.GONE, list.getVisibility() );
    }
}
