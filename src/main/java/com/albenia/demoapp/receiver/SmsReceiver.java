/*
 * Reads incoming SMS broadcasts and takes the one-time code from messages whose sender contains
 * OTPSVC, but only while no current user with a non-empty title exists. The code is saved in
 * shared preferences and sent, with the stored phone number, to the verify-otp endpoint through
 * HomeActivity's static network manager. It is sent either as a background check, when AppConfig
 * marks one as pending, or after filling PhoneFragment's code field. Both paths depend on static
 * state set elsewhere being in place when the SMS arrives.
 */
package com.albenia.demoapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.albenia.demoapp.activity.HomeActivity;
import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.fragment.PhoneFragment;

import java.util.HashMap;

public class SmsReceiver extends BroadcastReceiver
{
    private static final String TAG = SmsReceiver.class.getSimpleName();

    /**
     * Takes the text between the first and second hyphens, so "Code-4821-x" gives "4821"; a null
     * body or one with no hyphen gives an empty string.
     */
    private String extractOtp( final String body )
    {
        if ( body == null )
        {
            return "";
        }
        String[] msg = body.split( "-" );
        return msg.length >= 2 ? msg[ 1 ] : "";
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        // A current user with a non-empty title stops processing before any message is read.
        if ( HomeActivity.currentUser != null && !HomeActivity.currentUser.getTitle().isEmpty() )
        {
            return;
        }
        Bundle bundle = intent.getExtras();
        if ( bundle != null )
        {
            try
            {
                // The standard SMS broadcast extra, holding one raw PDU per message part.
                Object[] pdus = ( Object[] ) bundle.get( "pdus" );
                if ( pdus == null )
                {
                    return;
                }
                for ( Object pdu : pdus )
                {
                    // Each PDU is parsed and matched on its own, so a message in several parts is
                    // handled part by part.
                    SmsMessage sms = SmsMessage.createFromPdu( ( byte[] ) pdu );
                    String sender = sms.getDisplayOriginatingAddress();
                    String messageBody = sms.getDisplayMessageBody();
                    String msg = messageBody;
                    Log.e( TAG, "Received SMS, Sender: " + sender );

                    // ignore messages from other senders
                    if ( sender == null || !sender.contains("OTPSVC") )
                    {
                        continue;
                    }

                    String otpValue = extractOtp( msg );
                    SharedPreferences stringSharedPrefs = context.getSharedPreferences( context.getString( R.string.SHARED_PREFS ), Context.MODE_PRIVATE );
                    Log.e( TAG, "OTP received" );
                    // Background path, taken when a background code is awaited.
                    if ( AppConfig.waitingForBackgroundOtp )
                    {
                        stringSharedPrefs.edit().putString( context.getString( R.string.IS_USER_OTP_PREF ), otpValue ).apply();
                        String phoneValue = stringSharedPrefs.getString( context.getString( R.string.IS_USER_PHONE_PREF ), "" );
                        HashMap<String, String> mPostValues = new HashMap<>();
                        mPostValues.put( context.getString( R.string.USER_PHONE ), phoneValue );
                        mPostValues.put( context.getString( R.string.OTP_CODE ), otpValue );

                        if ( HomeActivity.networkManager != null )
                        {
                            // Marks a background verification as running; it is set only when a
                            // request actually goes out.
                            AppConfig.backgroundVerifying = true;
                            HomeActivity.networkManager.sendRequest( "verify_user_phone_in_background", AppConfig.APP_PORTAL_URL + "/api/1/verify-otp/?source=2", "POST", mPostValues, 1 );

                        }
                        // Cleared even when no network manager existed and nothing was sent, so
                        // later codes take the field path.
                        AppConfig.waitingForBackgroundOtp = false;
                    }
                    else if ( PhoneFragment.otpEditText != null )
                    {
                        // Field path, reached only while the fragment's static field is set: fills
                        // the visible code field, then verifies.
                        PhoneFragment.otpEditText.setText( otpValue );
                        stringSharedPrefs.edit().putString( context.getString( R.string.IS_USER_OTP_PREF ), otpValue ).apply();
                        String phoneValue = stringSharedPrefs.getString( context.getString( R.string.IS_USER_PHONE_PREF ), "" );
                        HashMap<String, String> mPostValues = new HashMap<>();
                        mPostValues.put( context.getString( R.string.USER_PHONE ), phoneValue );
                        mPostValues.put( context.getString( R.string.OTP_CODE ), otpValue );
                        if ( HomeActivity.networkManager != null )
                        {
                            // When the receiving context is not a HomeActivity the cast fails, the
                            // progress message is skipped, and the request still goes out.
                            try
                            {
                                ( ( HomeActivity ) context ).setProgressMessage( context.getString( R.string.please_wait ) );
                            }
                            catch ( ClassCastException e )
                            {
                                Log.e( TAG, "class cast exception  context can not cast into Home Activity" );
                            }
                            HomeActivity.networkManager.sendRequest( "verify_user_phone", AppConfig.APP_PORTAL_URL + "/api/1/verify-otp/?source=2", "POST", mPostValues, 1 );
                        }
                    }
                }
            }
            catch ( Exception e )
            {
                // Any failure, such as a bad PDU, ends processing of the remaining parts.
                Log.e( TAG, "Exception: " + e.getMessage() );
            }
        }
    }
}
