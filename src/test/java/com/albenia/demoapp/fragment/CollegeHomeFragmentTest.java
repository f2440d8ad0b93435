/*
 * Tests the college home page (CollegeHomeFragment) with about_college data built by startWith.
 * That data has a fixed name, article, logo and banner, a chosen number of gallery images and a
 * raw JSON string of videos. The tests cover images set as bitmaps, and the banner and blurred
 * banner that HomeActivity keeps in static fields and shares with the admissions page. They also
 * cover unreadable data, the zoom pager opened from a thumbnail, the videos list and its header,
 * and the share intent. The static banner fields are cleared before each start, so a bitmap left
 * by an earlier test cannot satisfy the assertions.
 */
package com.albenia.demoapp.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.course.Media;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollegeHomeFragmentTest extends AppTestBase
{
    private static final String VIDEO = "https://www.youtube.com/watch?v=OpenDay1";

    /**
     * Images are numbered from 1, with tags Pic 1, Pic 2 and so on and files gallery1.png upward.
     * A comma is added only before the second and later entries, so two images give [{Pic 1,
     * gallery1.png},{Pic 2, gallery2.png}]. The videos argument is inserted between the brackets
     * as given, so an empty string gives an empty array.
     */
    private HomeActivity startWith( int images, String videos )
    {
        StringBuilder json = new StringBuilder( "{\"name\":\"Riverside College of Arts\",\"article\":\"<p>Painting by the river.</p>\","
                + "\"logo\":{\"link\":\"none\",\"local\":\"logo.png\"},\"banner\":{\"link\":\"none\",\"local\":\"banner.png\"},\"images\":[" );
        for ( int i = 1; i <= images; i++ )
        {
            json.append( i > 1 ? "," : "" ).append( "{\"tag\":\"Pic " + i + "\",\"local\":\"gallery" + i + ".png\"}" );
        }
        json.append( "],\"videos\":[" ).append( videos ).append( "]}" );
        putInfo( "about_college", json.toString() );
        // These fields are static and outlive any one activity; setting them to null makes this
        // start compute them again.
        HomeActivity.bannerBitmap = null;
        HomeActivity.blurredBanner = null;
        return startHome();
    }

    private View page( HomeActivity home, Class<? extends Fragment> type )
    {
        return fragment( home, type ).getView();
    }

    private boolean hasBitmap( View root, int id )
    {
        // Only a BitmapDrawable counts as a set image; any other drawable, or none, fails the
        // check.
        return ( ( ImageView ) root.findViewById( id ) ).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void showsTheCollegeWithItsBlurredLogoAndBanner()
    {
        HomeActivity home = startWith( 4, "" );
        View root = page( home, CollegeHomeFragment.class );
        assertEquals( "Riverside College of Arts", text( root, R.id.home_college_name ) );
        assertTrue( shadowOf( ( android.webkit.WebView ) root.findViewById( R.id.institute_overview ) ).getLastLoadDataWithBaseURL().data.contains( "<p>Painting by the river.</p>" ) );
        for ( int id : new int[]{ R.id.home_college_logo, R.id.home_banner, R.id.home_college_logo_blur, R.id.home_college_image1,
                R.id.home_college_image2, R.id.home_college_image3, R.id.home_college_image4 } )
        {
            assertTrue( hasBitmap( root, id ) );
        }
        assertEquals( 320, HomeActivity.bannerBitmap.getWidth() );
        assertEquals( 160, HomeActivity.blurredBanner.getHeight() );
        // The same Bitmap object, not an equal copy, must back the background of both the home
        // page and the admissions page.
        assertSame( HomeActivity.blurredBanner, ( ( BitmapDrawable ) root.findViewById( R.id.app_background_banner ).getBackground() ).getBitmap() );
        View admission = page( home, AdmissionFragment.class );
        assertSame( HomeActivity.blurredBanner, ( ( BitmapDrawable ) admission.findViewById( R.id.app_background_banner ).getBackground() ).getBitmap() );
    }

    @Test
    public void collegeDataThatCannotBeReadLeavesTheHomePageEmpty()
    {
        // The JSON is cut off after the name key, so it cannot be parsed and the name view stays
        // empty.
        putInfo( "about_college", "{\"name\":" );
        assertEquals( "", text( page( startHome(), CollegeHomeFragment.class ), R.id.home_college_name ) );
    }

    @Test
    public void thumbnailZoomsIntoThePagerAtThatImage()
    {
        HomeActivity home = startWith( 4, "" );
        View root = page( home, CollegeHomeFragment.class );
        ViewPager gallery = ( ViewPager ) root.findViewById( R.id.home_zoom_college_image );
        ProgressBar bar = ( ProgressBar ) root.findViewById( R.id.home_image_progressbar_pager );
        // Tapping the fourth thumbnail opens the zoom pager at index 3, one less than the
        // thumbnail number. The progress bar is shown and the single expanded image is hidden.
        tap( root.findViewById( R.id.home_college_image4 ) );
        assertEquals( View.VISIBLE, gallery.getVisibility() );
        assertEquals( View.VISIBLE, bar.getVisibility() );
        assertEquals( View.GONE, root.findViewById( R.id.expanded_image ).getVisibility() );
        assertEquals( 3, gallery.getCurrentItem() );
        // instantiateItem returns the page fragment for position 3. Its media argument must be the
        // fourth image, tagged Pic 4, and its view must already hold a bitmap.
        Fragment shown = ( Fragment ) gallery.getAdapter().instantiateItem( gallery, 3 );
        assertEquals( "Pic 4", ( ( Media ) shown.getArguments().getParcelable( "media" ) ).tag );
        assertTrue( hasBitmap( shown.getView(), R.id.image_page ) );
        // Tapping the zoomed page closes both the pager and its progress bar.
        tap( shown.getView() );
        assertEquals( View.GONE, gallery.getVisibility() );
        assertEquals( View.GONE, bar.getVisibility() );

        assertTrue( root.findViewById( R.id.home_college_image2 ).isEnabled() );
        tap( root.findViewById( R.id.home_college_image2 ) );
        assertEquals( 1, gallery.getCurrentItem() );
        assertEquals( 52, bar.getProgress() );
        // Tapping the cross hides the cross itself.
        tap( root.findViewById( R.id.home_expanded_image_cross ) );
        assertEquals( View.GONE, root.findViewById( R.id.home_expanded_image_cross ).getVisibility() );
    }

    @Test
    public void withFewerThanFourImagesAThumbnailOpensTheFirst()
    {
        // With two images, thumbnail 1 gets no bitmap, and a tap on thumbnail 3 still opens the
        // pager at index 0. The pager holds just the two images.
        View root = page( startWith( 2, "" ), CollegeHomeFragment.class );
        assertFalse( hasBitmap( root, R.id.home_college_image1 ) );
        tap( root.findViewById( R.id.home_college_image3 ) );
        ViewPager gallery = ( ViewPager ) root.findViewById( R.id.home_zoom_college_image );
        assertEquals( View.VISIBLE, gallery.getVisibility() );
        assertEquals( 0, gallery.getCurrentItem() );
        assertEquals( 2, gallery.getAdapter().getCount() );
    }

    @Test
    public void videosShowTheirTitleAndThumbnailAndOpenTheirLink() throws Exception
    {
        cacheVideoThumbnails( "OpenDay1", "Concert2" );
        HomeActivity home = startWith( 4, "{\"tag\":\"Open day\",\"link\":\"" + VIDEO + "\"},{\"tag\":\"Concert\",\"link\":\"https://www.youtube.com/watch?v=Concert2\"}" );
        View root = page( home, CollegeHomeFragment.class );
        // The video row and its thumbnail appear asynchronously, so the test polls until
        // home_image exists and holds a bitmap.
        waitUntil( () -> root.findViewById( R.id.home_image ) != null && hasBitmap( root, R.id.home_image ) );
        assertEquals( 96, ( ( BitmapDrawable ) ( ( ImageView ) root.findViewById( R.id.home_image ) ).getDrawable() ).getBitmap().getWidth() );
        assertEquals( 1f, root.findViewById( R.id.videos_header ).getAlpha(), 0f );
        assertEquals( "Open day", text( root, R.id.home_tag ) );
        // The title, the thumbnail and the default icon of the first video each start a VIEW
        // intent on that video's link.
        for ( int id : new int[]{ R.id.home_tag, R.id.home_image, R.id.home_image_default_icon } )
        {
            root.findViewById( id ).performClick();
            Intent opened = shadowOf( home ).getNextStartedActivity();
            assertEquals( Intent.ACTION_VIEW, opened.getAction() );
            assertEquals( VIDEO, opened.getDataString() );
        }
        tap( root.findViewById( R.id.videos_header ) );
        // With videos present, tapping the header raises no toast. Without videos, the next test
        // shows it toasting instead.
        assertNull( ShadowToast.getTextOfLatestToast() );
    }

    @Test
    public void withoutVideosTheHeaderIsDimmedAndSaysSo()
    {
        HomeActivity home = startWith( 4, "" );
        View root = page( home, CollegeHomeFragment.class );
        // Without videos the header is drawn at alpha 0.5, against 1 when videos exist, and the
        // videos list is gone.
        assertEquals( 0.5f, root.findViewById( R.id.videos_header ).getAlpha(), 0f );
        assertEquals( View.GONE, root.findViewById( R.id.home_videos_list ).getVisibility() );
        tap( root.findViewById( R.id.videos_header ) );
        assertEquals( "Video not available", ShadowToast.getTextOfLatestToast() );
    }

    @Test
    public void shareSendsTheStoreLink()
    {
        HomeActivity home = startWith( 4, "" );
        page( home, CollegeHomeFragment.class ).findViewById( R.id.home_share ).performClick();
        Intent sent = shadowOf( home ).getNextStartedActivity();
        assertEquals( Intent.ACTION_SEND, sent.getAction() );
        assertEquals( "text/plain", sent.getType() );
        // The share text must contain the Play Store link built from the app's own package name.
        assertTrue( sent.getStringExtra( Intent.EXTRA_TEXT ).contains( "https://play.google.com/store/apps/details?id=" + home.getPackageName() ) );
    }
}
