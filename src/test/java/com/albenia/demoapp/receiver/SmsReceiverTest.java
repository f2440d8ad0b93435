/*
 * Tests that an SMS_RECEIVED broadcast carrying the portal's code message fills in and verifies
 * the code, both on the phone screen and after leaving it, and that messages from other senders
 * are ignored. startAndAskCode makes the portal put a code SMS in its outbox. sentSms reads back
 * that message's sender and body, and receive encodes them with pdu and pack as a raw PDU,
 * broadcasts it and runs the main looper so the receiver handles it before the assertions.
 */
package com.albenia.demoapp.receiver;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.albenia.demoapp.AppTestBase;
import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.fragment.PhoneFragment;
import com.albenia.demoapp.helper.AppConfig;

import org.json.JSONArray;
import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmsReceiverTest extends AppTestBase
{
    private static final String PHONE = "9876543210";

    private HomeActivity startAndAskCode() throws Exception
    {
        HomeActivity home = startReturningHome();
        showProfile( home, R.id.phone_submit_button );
        askCode( home, PHONE );
        return home;
    }

    /** The SMS the stand-in sent, as the phone network hands it over: sender and body. */
    private String[] sentSms() throws Exception
    {
        JSONArray sms = portalGet( "/api/1/outbox/?phone=" + PHONE );
        return new String[]{ sms.getJSONObject( 0 ).getString( "sender" ), sms.getJSONObject( 0 ).getString( "body" ) };
    }

    /** GSM 7-bit packing, for text whose characters are the same in ASCII. */
    private static byte[] pack( String s )
    {
        // The array holds 7 bits per character, rounded up to whole bytes: "OTPSVC" needs (42 + 7)
        // / 8 = 6 bytes.
        byte[] out = new byte[ ( s.length() * 7 + 7 ) / 8 ];
        for ( int i = 0, bit = 0; i < s.length(); i++, bit += 7 )
        {
            // Character i starts at bit 7 * i. The compound |= narrows the value to a byte, so any
            // bits above the byte are dropped here and written by the next step.
            out[ bit / 8 ] |= s.charAt( i ) << ( bit % 8 );
            // A 7-bit character at offset o within a byte fits only when o + 6 <= 7, that is when
            // o <= 1. For example, the second character starts at offset 7, keeps one bit here and
            // puts its other six bits in the next byte, shifted right by 1.
            if ( bit % 8 > 1 )
            {
                out[ bit / 8 + 1 ] |= s.charAt( i ) >> ( 8 - bit % 8 );
            }
        }
        return out;
    }

    /** An SMS-DELIVER PDU from an alphanumeric sender, without SMSC address. */
    private static byte[] pdu( String sender, String body )
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] from = pack( sender );
        byte[] text = pack( body );
        out.write( 0 );
        out.write( 0x04 );
        // This gives the packed sender's length in 4-bit units, rounded up: 6 characters are 42
        // bits, so (42 + 3) / 4 = 11.
        out.write( ( sender.length() * 7 + 3 ) / 4 );
        out.write( 0xD0 );
        out.write( from, 0, from.length );
        out.write( 0 );
        out.write( 0 );
        out.write( new byte[]{ 0x52, 0x11, 0x11, 0x11, 0x11, 0x11, 0 }, 0, 7 );
        // This length counts characters, not packed bytes: a 30-character body is 30 here but
        // takes 27 bytes.
        out.write( body.length() );
        out.write( text, 0, text.length );
        return out.toByteArray();
    }

    private void receive( HomeActivity home, String sender, String body )
    {
        Intent intent = new Intent( "android.provider.Telephony.SMS_RECEIVED" );
        // Robolectric delivers the broadcast as given, so the PDU list and its format are supplied
        // in the extras the platform uses for SMS_RECEIVED.
        intent.putExtra( "pdus", new Object[]{ pdu( sender, body ) } );
        intent.putExtra( "format", "3gpp" );
        home.sendBroadcast( intent );
        // Broadcasts are delivered on the main looper. Without idling it, the receiver would not
        // have run when the checks start.
        shadowOf( Looper.getMainLooper() ).idle();
    }

    @Test
    public void smsFromTheServiceFillsTheCodeAndVerifies() throws Exception
    {
        HomeActivity home = startAndAskCode();
        String[] sms = sentSms();
        receive( home, sms[ 0 ], sms[ 1 ] );
        // The code sits between the dashes in the portal's message.
        String code = sms[ 1 ].split( "-" )[ 1 ];
        assertEquals( code, PhoneFragment.otpEditText.getText().toString() );
        waitUntil( () -> HomeActivity.currentUser != null );
        assertEquals( PHONE, HomeActivity.currentUser.getTitle() );
        assertTrue( prefs().getBoolean( "user_verified", false ) );
        assertNull( home.getSupportFragmentManager().findFragmentByTag( "phone" ) );
    }

    @Test
    public void afterBackTheSmsVerifiesInTheBackground() throws Exception
    {
        HomeActivity home = startAndAskCode();
        home.onBackPressed();
        shadowOf( Looper.getMainLooper() ).idle();
        // After back, the phone fragment is gone and the app waits for the code in the background.
        assertTrue( AppConfig.waitingForBackgroundOtp );
        assertNull( home.getSupportFragmentManager().findFragmentByTag( "phone" ) );
        String[] sms = sentSms();
        receive( home, sms[ 0 ], sms[ 1 ] );
        waitUntil( () -> HomeActivity.currentUser != null );
        assertEquals( PHONE, HomeActivity.currentUser.getTitle() );
        assertEquals( "Asha Rao", HomeActivity.currentUser.getFamilyName() );
        assertFalse( AppConfig.waitingForBackgroundOtp );
        // The code field stays empty, because the code was handled in the background and not typed
        // into the field.
        assertEquals( "", PhoneFragment.otpEditText.getText().toString() );
    }

    @Test
    public void ignoresOtherSenders() throws Exception
    {
        HomeActivity home = startAndAskCode();
        // The body is the real code message, but the sender differs from the portal's "OTPSVC", so
        // nothing may be filled in or verified.
        receive( home, "BANKSVC", sentSms()[ 1 ] );
        assertEquals( "", ( ( EditText ) home.findViewById( R.id.user_otp_edit_text ) ).getText().toString() );
        assertEquals( "", prefs().getString( "user_otp", "" ) );
        assertNull( HomeActivity.currentUser );
        assertEquals( View.VISIBLE, home.findViewById( R.id.otp_layout ).getVisibility() );
    }
}
