package com.albenia.demoapp.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PhoneFragmentTest extends AppTestBase
{
    private String outbox( String phone ) throws Exception
    {
        try ( InputStream in = new URL( portal.url() + "/api/1/outbox/?phone=" + phone ).openStream() )
        {
            return new Scanner( in, "UTF-8" ).useDelimiter( "\\A" ).next();
        }
    }

    @Test
    public void verifiesTheTypedCode() throws Exception
    {
        HomeActivity home = startHome();
        home.onOptionsItemSelected( new org.robolectric.fakes.RoboMenuItem( R.id.action_profile ) );
        waitUntil( () -> home.findViewById( R.id.phone_submit_button ) != null );
        ( ( EditText ) home.findViewById( R.id.user_name ) ).setText( "Asha Rao" );
        ( ( EditText ) home.findViewById( R.id.otp_phone ) ).setText( "9876543210" );
        ( ( CheckBox ) home.findViewById( R.id.term_condition_checkbox ) ).setChecked( true );
        home.findViewById( R.id.phone_submit_button ).performClick();
        waitUntil( () -> home.findViewById( R.id.otp_layout ).getVisibility() == View.VISIBLE );
        String sms = outbox( "9876543210" );
        String code = sms.split( "-" )[ 1 ];
        ( ( EditText ) home.findViewById( R.id.user_otp_edit_text ) ).setText( code );
        home.findViewById( R.id.verify_user_phone_button ).performClick();
        waitUntil( () -> HomeActivity.currentUser != null );
        assertEquals( "9876543210", HomeActivity.currentUser.getTitle() );
        assertEquals( "Asha Rao", HomeActivity.currentUser.getFamilyName() );
    }
}
