/*
 * Checks the admissions page (page 1). With the shared data, its WebView receives the article HTML
 * and the scroll view is shown. Admission data stored as the string None swaps in the empty view
 * instead. admissionPage starts a fresh activity each time, so putInfo has to run before it.
 */
package com.albenia.demoapp.fragment;

import android.view.View;
import android.webkit.WebView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdmissionFragmentTest extends AppTestBase
{
    private View admissionPage() throws Exception
    {
        HomeActivity home = startHome();
        showPage( home, 1 );
        return pageView( home, 1 );
    }

    @Test
    public void showsTheArticleOverTheBanner() throws Exception
    {
        View page = admissionPage();
        // The article is loaded through loadDataWithBaseURL, so the HTML is read from that call's
        // data rather than from a URL.
        String html = shadowOf( ( WebView ) page.findViewById( R.id.about_admission_article ) ).getLastLoadDataWithBaseURL().data;
        assertTrue( html.contains( "<h2>Admissions 2024</h2>" ) );
        assertEquals( View.VISIBLE, page.findViewById( R.id.admission_scroll_view ).getVisibility() );
        assertEquals( View.GONE, page.findViewById( R.id.empty ).getVisibility() );
    }

    @Test
    public void noArticleShowsTheEmptyView() throws Exception
    {
        putInfo( "admission", "None" );
        View page = admissionPage();
        assertEquals( View.VISIBLE, page.findViewById( R.id.empty ).getVisibility() );
        assertEquals( View.GONE, page.findViewById( R.id.admission_scroll_view ).getVisibility() );
    }
}
