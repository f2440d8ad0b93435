package com.albenia.demoapp.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.albenia.demoapp.app.R;
import com.albenia.demoapp.helper.AppConfig;
import com.albenia.demoapp.helper.LeadDbHelper;
import com.albenia.demoapp.utils.NetworkUtils;
import com.albenia.demoapp.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Sends the leads ApplyTask stored locally to the LMS, one at a time. Sent leads are deleted and
 * their course ids recorded as applied; the Messenger from the intent hears which ones went
 * through.
 */
public class ApplyService extends IntentService
{
    private static final String[] COLUMNS = { "name", "email", "phone_no", "year", "institute_course_cms_id" };

    public ApplyService()
    {
        super( "ApplyService" );
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        ArrayList<String> sentIds = new ArrayList<>();
        SharedPreferences sharedPreferences = getSharedPreferences( getString( R.string.SHARED_PREFS ), Context.MODE_PRIVATE );
        LeadDbHelper dbHelper = new LeadDbHelper( this );
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        NetworkUtils networkUtils = new NetworkUtils();

        // All rows are read first, so deleting sent ones can't disturb the cursor.
        ArrayList<Long> rowIds = new ArrayList<>();
        ArrayList<ContentValues> leads = new ArrayList<>();
        Cursor cursor = db.query( "entry", null, null, null, null, null, null );
        while ( cursor.moveToNext() )
        {
            rowIds.add( cursor.getLong( cursor.getColumnIndexOrThrow( "_id" ) ) );
            ContentValues values = new ContentValues();
            for ( String column : COLUMNS )
            {
                values.put( column, cursor.getString( cursor.getColumnIndexOrThrow( column ) ) );
            }
            leads.add( values );
        }
        cursor.close();

        for ( int i = 0; i < leads.size(); i++ )
        {
            ContentValues values = leads.get( i );
            JSONArray jsonArray = new JSONArray();
            try
            {
                jsonArray.put( NetworkUtils.toJson( values ) );
            }
            catch ( JSONException e )
            {
                // The row stays for a later try rather than posting an empty array.
                Utils.logError( getClass().getSimpleName(), e );
                continue;
            }
            String response = networkUtils.post( AppConfig.PORTAL_URL + "/api/lms/" + AppConfig.LMS_PATH + "/v1/", jsonArray.toString() );
            // The same rule as ApplyTask.submitApplication: any non-null reply without "ERROR".
            if ( response != null && !response.contains( "ERROR" ) )
            {
                db.delete( "entry", "_id = ?", new String[]{ String.valueOf( rowIds.get( i ) ) } );
                String courseId = values.getAsString( "institute_course_cms_id" );
                sentIds.add( courseId );
                saveAppliedCourse( sharedPreferences, courseId );
            }
        }

        if ( DatabaseUtils.queryNumEntries( db, "entry" ) == 0 )
        {
            sharedPreferences.edit().putInt( "apply_status", 0 ).commit();
        }
        dbHelper.close();

        Messenger messenger = intent.getParcelableExtra( "MESSENGER" );
        if ( !sentIds.isEmpty() && messenger != null )
        {
            Message message = Message.obtain();
            message.what = 1;
            Bundle data = new Bundle();
            data.putStringArrayList( "course_ids", sentIds );
            message.setData( data );
            try
            {
                messenger.send( message );
            }
            catch ( RemoteException e )
            {
                Utils.logError( getClass().getSimpleName(), e );
            }
        }
    }

    /**
     * Adds the course id to the applied set; the stored set must not be changed, so it is copied
     * first.
     */
    private void saveAppliedCourse( SharedPreferences sharedPreferences, String courseId )
    {
        Set<String> appliedCourses = new HashSet<>();
        for ( String cid : sharedPreferences.getStringSet( "applied_courses_id", new HashSet<String>() ) )
        {
            appliedCourses.add( cid );
        }
        appliedCourses.add( courseId );
        sharedPreferences.edit().putStringSet( "applied_courses_id", appliedCourses ).commit();
    }
}
