/*
 * Tests the institute question and answer page, page 8 of home, against the portal test server.
 * Questions are seeded with portalPost, the page is opened, and waitForItems polls the
 * RecyclerView until its adapter count and laid-out rows match. The tests cover newest-first
 * order, the empty and offline states with the refresh button, and the grid and list switch. They
 * also cover the ask form with its validation, pull to refresh, and loading a second page on
 * scroll. The screen qualifier fixes the size the list is laid out in.
 */
package com.albenia.demoapp.fragment;

import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.AppConfig;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@Config( qualifiers = "w360dp-h640dp" )
public class InstituteQnaFragmentTest extends AppTestBase
{
    private void ask( String title, String desc ) throws Exception
    {
        // Form values are URL-encoded, so spaces become plus signs and characters such as ? are
        // escaped. The query names the configured institute.
        portalPost( "/api/1/questions/?institute_id=" + AppConfig.instituteId, "title=" + URLEncoder.encode( title, "UTF-8" )
                + "&description=" + URLEncoder.encode( desc, "UTF-8" ) );
    }

    private InstituteQnaFragment qna( HomeActivity home )
    {
        showPage( home, 8 );
        return fragment( home, InstituteQnaFragment.class );
    }

    private static View view( Fragment f, int id )
    {
        return f.getView().findViewById( id );
    }

    private static RecyclerView list( Fragment f )
    {
        return ( RecyclerView ) view( f, R.id.institute_questions_list );
    }

    private static String text( Fragment f, int position, int id )
    {
        RecyclerView.ViewHolder holder = list( f ).findViewHolderForAdapterPosition( position );
        // Returns null when the position has no bound holder, such as a row scrolled out of view.
        // Callers inside waitUntil can then retry instead of failing.
        return holder == null ? null : ( ( TextView ) holder.itemView.findViewById( id ) ).getText().toString();
    }

    private void waitForItems( Fragment f, int count ) throws InterruptedException
    {
        // Both conditions are needed. The adapter count can match before any row is laid out, and
        // text reads holders that exist only after layout.
        waitUntil( () -> list( f ).getAdapter().getItemCount() == count && list( f ).getChildCount() > 0 );
    }

    // Shows n questions once every request of the start has been answered.
    private InstituteQnaFragment loaded( int n ) throws Exception
    {
        HomeActivity home = startHome();
        InstituteQnaFragment f = qna( home );
        waitForItems( f, n );
        waitForReplies( () -> true );
        return f;
    }

    private void type( Fragment f, String title, String desc )
    {
        ( ( EditText ) view( f, R.id.institute_qna_question_title ) ).setText( title );
        ( ( EditText ) view( f, R.id.institute_qna_question_desc ) ).setText( desc );
        // Both fields are set before the single submit tap, so each call checks one title and
        // description pair. The ask form must already be open.
        view( f, R.id.institute_qna_button_ask_submit ).performClick();
    }

    @Test
    public void showsTheQuestionsOfThePortal() throws Exception
    {
        ask( "Is there a hostel", "For first years" );
        ask( "When do classes start", "In the first term" );
        InstituteQnaFragment f = loaded( 2 );
        // The question asked last comes first, so the list is newest first.
        assertEquals( "When do classes start", text( f, 0, R.id.question_title ) );
        assertEquals( "In the first term", text( f, 0, R.id.question_description ) );
        assertEquals( "0 answers", text( f, 0, R.id.question_answers ) );
        assertEquals( "Is there a hostel", text( f, 1, R.id.question_title ) );
    }

    @Test
    public void showsTheEmptyTextWithoutQuestions() throws Exception
    {
        InstituteQnaFragment f = qna( startHome() );
        TextView empty = ( TextView ) view( f, R.id.empty );
        // The empty text is polled because it appears only after the request for questions returns
        // with none.
        waitUntil( () -> empty.getText().toString().equals( "Couldn't find related Qna for you" ) );
        assertEquals( View.VISIBLE, view( f, R.id.error_layout ).getVisibility() );
        view( f, R.id.question_ask_button ).performClick();
        type( f, "Is there a hostel", "For first years" );
        waitForItems( f, 1 );
        // A question posted from the form hides the error layout once the list holds it.
        assertEquals( View.GONE, view( f, R.id.error_layout ).getVisibility() );
    }

    @Test
    public void offlineShowsNoInternetAndTheRefreshButtonLoadsLater() throws Exception
    {
        // setNetwork returns the previous connection info, which is kept here so it can be
        // restored before the refresh tap.
        NetworkInfo online = setNetwork( null );
        ask( "Is there a hostel", "For first years" );
        InstituteQnaFragment f = qna( startHome() );
        // Read without waiting: the offline message is already set by the time the page is open.
        assertEquals( "Internet not available", ( ( TextView ) view( f, R.id.empty ) ).getText().toString() );
        assertEquals( View.VISIBLE, view( f, R.id.refresh ).getVisibility() );
        assertEquals( View.GONE, view( f, R.id.question_ask_button ).getVisibility() );
        setNetwork( online );
        view( f, R.id.refresh ).performClick();
        waitForItems( f, 1 );
        assertEquals( "Is there a hostel", text( f, 0, R.id.question_title ) );
    }

    @Test
    public void gridAndListButtonsSwitchTheLayout() throws Exception
    {
        ask( "Is there a hostel", "For first years" );
        InstituteQnaFragment f = loaded( 1 );
        view( f, R.id.view_into_grid ).performClick();
        // The grid uses two columns.
        assertEquals( 2, ( ( GridLayoutManager ) list( f ).getLayoutManager() ).getSpanCount() );
        assertTrue( view( f, R.id.view_into_grid ).isSelected() );
        assertFalse( view( f, R.id.view_into_list ).isSelected() );
        view( f, R.id.view_into_list ).performClick();
        assertFalse( list( f ).getLayoutManager() instanceof GridLayoutManager );
        assertTrue( view( f, R.id.view_into_list ).isSelected() );
        assertFalse( view( f, R.id.view_into_grid ).isSelected() );
    }

    @Test
    public void askOpensTheFormAndTheCrossClosesIt() throws Exception
    {
        InstituteQnaFragment f = qna( startHome() );
        view( f, R.id.question_ask_button ).performClick();
        assertEquals( View.VISIBLE, view( f, R.id.qna_ask_layout ).getVisibility() );
        assertEquals( View.GONE, view( f, R.id.question_ask_button ).getVisibility() );
        view( f, R.id.question_ask_cross ).performClick();
        assertEquals( View.GONE, view( f, R.id.qna_ask_layout ).getVisibility() );
        assertEquals( View.VISIBLE, view( f, R.id.question_ask_button ).getVisibility() );
    }

    @Test
    public void aGoodQuestionGoesToThePortalAndShowsAtTheTop() throws Exception
    {
        ask( "Is there a hostel", "For first years" );
        InstituteQnaFragment f = loaded( 1 );
        view( f, R.id.question_ask_button ).performClick();
        // The padded title comes back trimmed. The form closes on the tap itself, before the
        // portal replies.
        type( f, "  How big is the campus? ", "Acres, please" );
        assertEquals( View.GONE, view( f, R.id.qna_ask_layout ).getVisibility() );
        waitForItems( f, 2 );
        assertEquals( "How big is the campus?", text( f, 0, R.id.question_title ) );
        assertEquals( "Acres, please", text( f, 0, R.id.question_description ) );
    }

    @Test
    public void pullToRefreshShowsTheNewList() throws Exception
    {
        ask( "Is there a hostel", "For first years" );
        InstituteQnaFragment f = loaded( 1 );
        ask( "When do classes start", "In the first term" );
        SwipeRefreshLayout swipe = ( SwipeRefreshLayout ) view( f, R.id.questions_list_swipe_refresh );
        // setRefreshing stands in for the pull gesture and onRefresh is called directly. The
        // spinner must be off once the new list arrives.
        swipe.setRefreshing( true );
        f.onRefresh();
        waitForItems( f, 2 );
        assertEquals( "When do classes start", text( f, 0, R.id.question_title ) );
        assertFalse( swipe.isRefreshing() );
    }

    @Test
    public void pullToRefreshOfflineOrUnansweredEndsTheSpinner() throws Exception
    {
        ask( "Is there a hostel", "For first years" );
        InstituteQnaFragment f = loaded( 1 );
        SwipeRefreshLayout swipe = ( SwipeRefreshLayout ) view( f, R.id.questions_list_swipe_refresh );
        NetworkInfo online = setNetwork( null );
        swipe.setRefreshing( true );
        f.onRefresh();
        // Offline, the spinner ends at once, with no wait.
        assertFalse( swipe.isRefreshing() );
        setNetwork( online );
        // With the portal server stopped, the request gets no answer, yet the spinner still ends
        // and the old list stays.
        portal.stop();
        swipe.setRefreshing( true );
        f.onRefresh();
        waitUntil( () -> !swipe.isRefreshing() );
        assertEquals( "Is there a hostel", text( f, 0, R.id.question_title ) );
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception
    {
        // Twelve questions are posted against a first page of ten, as loaded(10) expects, so
        // scrolling past the end must fetch the last two.
        for ( int i = 1; i <= 12; i++ )
        {
            ask( "Question number " + i, "Details " + i );
        }
        InstituteQnaFragment f = loaded( 10 );
        list( f ).scrollBy( 0, 20000 );
        waitForItems( f, 12 );
        list( f ).scrollToPosition( 11 );
        // Position 11 is the oldest question because the list is newest first. It is polled
        // because the row binds only after the scroll lays it out.
        waitUntil( () -> "Question number 1".equals( text( f, 11, R.id.question_title ) ) );
    }

    @Test
    public void titleAndDescriptionRulesGiveFieldErrors() throws Exception
    {
        InstituteQnaFragment f = qna( startHome() );
        view( f, R.id.question_ask_button ).performClick();
        EditText title = ( EditText ) view( f, R.id.institute_qna_question_title );
        type( f, "  hostel  ", "Any rooms" );
        // The title is trimmed in the field before the check, leaving the single word hostel,
        // which fails the two-word rule.
        assertEquals( "The title needs at least two words", title.getError().toString() );
        assertEquals( "hostel", title.getText().toString() );
        type( f, "Hostel @ campus", "Any rooms" );
        // The title has two words now, but the @ sign is rejected.
        assertEquals( "The title has characters that are not allowed", title.getError().toString() );
        type( f, "Hostel on campus", "   " );
        // A description of only spaces counts as empty.
        assertEquals( "Enter a description for your question", ( ( EditText ) view( f, R.id.institute_qna_question_desc ) ).getError().toString() );
    }
}
