/*
 * Robolectric tests of the profile screen in HomeActivity, run against the portal server that the
 * test base starts and reaches through portalPost and portalGet. verifyAtPortal creates the
 * portal's user for PHONE. openProfile stores the same phone as a verified local user, with a
 * phone-change count in preferences, and then opens the profile. Each test then drives views and
 * activity results, and waits on the static HomeActivity.currentUser, which the app updates after
 * the portal answers. The tests cover how the profile is shown, edits to the name and the phone,
 * the pick, crop and upload of a picture, an unreadable crop, and going back.
 */
package com.albenia.demoapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.crop.CropImageActivity;
import com.albenia.demoapp.crop.ImageCropper;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.helper.RequestManager;
import com.albenia.demoapp.widget.CircularImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileFragmentTest extends AppTestBase
{
    private static final String PHONE = "9876543210";

    /**
     * Until this runs, the portal has no user for PHONE, so profile posts get a 404 "unknown
     * user". The portal puts the code between dashes in the SMS body, so split("-")[1] on "...
     * code is -4821- ." gives "4821". Verifying creates the user with an empty name and a
     * phone-change count of 0.
     */
    private void verifyAtPortal() throws Exception
    {
        portalPost( "/api/1/send-otp/?source=2", "phone=" + PHONE );
        JSONArray sms = portalGet( "/api/1/outbox/?phone=" + PHONE );
        portalPost( "/api/1/verify-otp/?source=2", "phone=" + PHONE + "&otp=" + sms.getJSONObject( 0 ).getString( "body" ).split( "-" )[ 1 ] );
    }

    /**
     * The limit is the number of phone changes already made. Tests that change the phone at the
     * portal pass the count the portal holds, so both sides agree.
     */
    private HomeActivity openProfile( String name, int limit ) throws Exception
    {
        storeVerifiedUser( name, PHONE );
        // commit() writes synchronously, so the value is stored before the activity starts and
        // reads it.
        prefs().edit().putInt( "user_limit", limit ).commit();
        HomeActivity home = startReturningHome();
        showProfile( home, R.id.profile_name );
        return home;
    }

    private String text( HomeActivity home, int id )
    {
        return ( ( TextView ) home.findViewById( id ) ).getText().toString();
    }

    /**
     * Checks only the view's own flag, so a VISIBLE view inside a hidden parent still counts as
     * shown. isShown() in the back test also checks the parents.
     */
    private boolean shown( HomeActivity home, int id )
    {
        return home.findViewById( id ).getVisibility() == View.VISIBLE;
    }

    /**
     * The edit control is clicked before the input is filled. The caller must wait for the result,
     * because the update button only starts an asynchronous request.
     */
    private void update( HomeActivity home, int edit, int input, String value )
    {
        home.findViewById( edit ).performClick();
        ( ( EditText ) home.findViewById( input ) ).setText( value );
        home.findViewById( R.id.profile_update_button ).performClick();
    }

    /**
     * inJustDecodeBounds reads only the JPEG header, so no bitmap is made and the result is just
     * the size, such as "200x200".
     */
    private String bounds( byte[] jpeg )
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray( jpeg, 0, jpeg.length, options );
        return options.outWidth + "x" + options.outHeight;
    }

    /** Red or blue, whichever the JPEG pixel is closer to. */
    private static Color nearest( int rgb )
    {
        // Only the red byte (bits 16 to 23) and the blue byte (bits 0 to 7) are compared, and
        // green is ignored. Exact colours would fail because JPEG blurs them: 0xF80A06 has red 248
        // > blue 6, so it is RED. A tie gives BLUE.
        return ( rgb >> 16 & 0xFF ) > ( rgb & 0xFF ) ? Color.RED : Color.BLUE;
    }

    @Test
    public void showsNameAndPhoneAndOffersInputsForWhatIsMissing() throws Exception
    {
        HomeActivity home = openProfile( "Asha Rao", AppConfig.DEFAULT_LIMIT );
        assertEquals( "Asha Rao", text( home, R.id.profile_name ) );
        assertEquals( "+91-" + PHONE, text( home, R.id.profile_phone ) );
        assertFalse( shown( home, R.id.profile_update_button ) );
        assertFalse( shown( home, R.id.profile_phone_edit ) );

        // A second activity with an empty name and a count of 0 shows the inputs that the named
        // user did not get.
        HomeActivity nameless = openProfile( "", 0 );
        assertTrue( shown( nameless, R.id.profile_name_til ) );
        assertTrue( shown( nameless, R.id.profile_update_button ) );
        assertTrue( shown( nameless, R.id.profile_phone_edit ) );
    }

    @Test
    public void editedNameAloneGoesToThePortalWhichRefusesAnUnknownUser() throws Exception
    {
        // The portal does not know PHONE yet, so the update is refused with a toast and the local
        // name stays the same.
        HomeActivity home = openProfile( "Asha Rao", 0 );
        update( home, R.id.profile_name_edit, R.id.profile_name_edit_text, "Asha K Rao" );
        waitUntil( () -> "Could not update the profile".equals( ShadowToast.getTextOfLatestToast() ) );
        assertEquals( "Asha Rao", HomeActivity.currentUser.getFamilyName() );

        verifyAtPortal();
        // The name input still holds "Asha K Rao" from the refused try, so this click sends it
        // again, now to a user the portal knows.
        home.findViewById( R.id.profile_update_button ).performClick();
        String[] body = { "" };
        // The filter returns false, so nothing is cancelled. It only visits each queued request to
        // copy its body. A request whose body can't be read is skipped by the empty catch.
        RequestManager.getInstance( home ).getRequestQueue().cancelAll( r -> {
            try
            {
                body[ 0 ] = new String( r.getBody() );
            }
            catch ( Exception ignored )
            {
            }
            return false;
        } );
        // The TreeSet sorts the form fields, so their order does not matter.
        // "phone=9876543210&name=Asha+K+Rao" becomes "[name=Asha+K+Rao, phone=9876543210]", and
        // the space is form-encoded as '+'.
        assertEquals( "[name=Asha+K+Rao, phone=" + PHONE + "]", new TreeSet<>( Arrays.asList( body[ 0 ].split( "&" ) ) ).toString() );
        waitUntil( () -> "Asha K Rao".equals( HomeActivity.currentUser.getFamilyName() ) );
        assertEquals( "Asha K Rao", text( home, R.id.profile_name ) );
        assertFalse( shown( home, R.id.profile_name_til ) );
        assertFalse( shown( home, R.id.profile_update_button ) );
    }

    @Test
    public void phoneChangeUpToTheLimitHidesThePhoneEdit() throws Exception
    {
        // Two changes at the portal, away from PHONE and back, leave its count at 2, which matches
        // the limit of 2 given to openProfile.
        verifyAtPortal();
        portalPost( "/api/1/profile/", "phone=" + PHONE + "&phone_no=9000000001" );
        portalPost( "/api/1/profile/", "phone=9000000001&phone_no=" + PHONE );
        HomeActivity home = openProfile( "Asha Rao", 2 );
        update( home, R.id.profile_phone_edit, R.id.profile_phone_edit_text, "9000000002" );
        // The portal allows a change while its count is below 3, so this third change is accepted
        // and raises the count to 3. At 3 the phone edit is hidden.
        waitUntil( () -> HomeActivity.currentUser.getLimit() == 3 );
        assertEquals( "9000000002", HomeActivity.currentUser.getTitle() );
        assertEquals( "Asha Rao", HomeActivity.currentUser.getFamilyName() );
        assertEquals( "+91-9000000002", text( home, R.id.profile_phone ) );
        assertFalse( shown( home, R.id.profile_phone_edit ) );
    }

    @Test
    @GraphicsMode( GraphicsMode.Mode.NATIVE )  // draws real pixels, so the turn shows
    public void pickedPictureIsCroppedUprightUploadedAndShown() throws Exception
    {
        verifyAtPortal();
        File picture = folder.newFile( "picked.jpg" );
        // Left half red, right half blue; upright (turned a quarter clockwise) red is on top.
        BufferedImage source = new BufferedImage( 300, 200, BufferedImage.TYPE_INT_RGB );
        Graphics2D g = source.createGraphics();
        g.setColor( Color.RED );
        g.fillRect( 0, 0, 150, 200 );
        g.setColor( Color.BLUE );
        g.fillRect( 150, 0, 150, 200 );
        ImageIO.write( source, "jpg", picture );
        // ImageIO writes no EXIF, so the orientation tag is added afterwards. Only a cropper that
        // applies it gets red on top of a 200-wide, 300-tall upright picture.
        ExifInterface exif = new ExifInterface( picture.getPath() );
        exif.setAttribute( ExifInterface.TAG_ORIENTATION, "6" );
        exif.saveAttributes();
        HomeActivity home = openProfile( "Asha Rao", 0 );
        ShadowActivity shadow = shadowOf( home );

        home.findViewById( R.id.profile_image_update ).performClick();
        var chooser = shadow.getNextStartedActivityForResult();
        // A cancelled pick must start nothing, which the null on the next line checks.
        shadow.receiveResult( chooser.intent, Activity.RESULT_CANCELED, null );
        assertNull( shadow.getNextStartedActivityForResult() );

        home.findViewById( R.id.profile_image_update ).performClick();
        chooser = shadow.getNextStartedActivityForResult();
        assertEquals( HomeActivity.REQUEST_PICK_IMAGE, chooser.requestCode );
        // its camera choices work only while the app declares no CAMERA permission
        assertFalse( Arrays.asList( home.getPackageManager().getPackageInfo( home.getPackageName(),
                PackageManager.GET_PERMISSIONS ).requestedPermissions ).contains( Manifest.permission.CAMERA ) );
        // A picked file returned with RESULT_OK makes the app start the crop activity for a
        // result.
        shadow.receiveResult( chooser.intent, Activity.RESULT_OK, new Intent().setData( Uri.fromFile( picture ) ) );
        var crop = shadow.getNextStartedActivityForResult();
        assertEquals( ImageCropper.REQUEST_CROP, crop.requestCode );
        // Robolectric does not run started activities, so the cropper is built from the intent the
        // app made. setup() runs it, and it ends with RESULT_OK.
        CropImageActivity cropper = Robolectric.buildActivity( CropImageActivity.class, crop.intent ).setup().get();
        assertEquals( Activity.RESULT_OK, shadowOf( cropper ).getResultCode() );
        assertEquals( "200x200", bounds( Files.readAllBytes( new File( home.getCacheDir(), "cropped" ).toPath() ) ) );
        BufferedImage cropped = ImageIO.read( new File( home.getCacheDir(), "cropped" ) );
        // The samples sit near opposite corners, away from the line between the halves, where JPEG
        // blur would make the colour uncertain.
        assertEquals( Color.RED, nearest( cropped.getRGB( 180, 20 ) ) );
        assertEquals( Color.BLUE, nearest( cropped.getRGB( 20, 180 ) ) );

        // The cropper's result is handed back to the profile, which uploads the picture.
        // getDepartment then holds the URL the portal returns.
        shadow.receiveResult( crop.intent, Activity.RESULT_OK, shadowOf( cropper ).getResultIntent() );
        waitUntil( () -> !HomeActivity.currentUser.getDepartment().isEmpty() );
        String url = HomeActivity.currentUser.getDepartment();
        CircularImageView image = ( CircularImageView ) home.findViewById( R.id.profile_image );
        assertEquals( url, image.getImageURL() );
        waitUntil( () -> image.getDrawable().getIntrinsicWidth() == image.getWidth() );
        try ( InputStream in = new URL( url ).openStream() )
        {
            byte[] served = in.readAllBytes();
            // FF D8 is the JPEG start marker. The portal serves exactly the decoded bytes the app
            // uploaded.
            assertTrue( served[ 0 ] == ( byte ) 0xFF && served[ 1 ] == ( byte ) 0xD8 );
            // The uploaded JPEG is 600x600, a different size from the 200x200 cached crop.
            assertEquals( "600x600", bounds( served ) );
        }
    }

    @Test
    public void aCroppedPictureThatCannotBeReadIsNotSent() throws Exception
    {
        verifyAtPortal();
        HomeActivity home = openProfile( "Asha Rao", 0 );
        Intent crop = new Intent( home, CropImageActivity.class );
        // Starting the crop for a result first is what lets receiveResult match the intent and
        // request code.
        home.startActivityForResult( crop, ImageCropper.REQUEST_CROP );
        shadowOf( home ).receiveResult( crop, Activity.RESULT_OK, new Intent().setData( Uri.fromFile( new File( folder.getRoot(), "gone.jpg" ) ) ) );
        waitForReplies( () -> true );
        // A crop result that points at a missing file gives no upload, so the picture URL stays
        // empty.
        assertEquals( "", HomeActivity.currentUser.getDepartment() );
    }

    @Test
    public void backFromTheProfileShowsThePagesAgain() throws Exception
    {
        HomeActivity home = openProfile( "Asha Rao", 0 );
        home.onBackPressed();
        // The test waits because the pager is only shown again after the fragment transaction
        // runs.
        waitUntil( () -> pager( home ) != null && pager( home ).isShown() );
        assertNull( home.getSupportFragmentManager().findFragmentByTag( "profile" ) );
    }
}
