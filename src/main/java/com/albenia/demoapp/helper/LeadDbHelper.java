/*
 * Creates LeadStore.db at schema version 1, with one entry table that holds a lead's name, email,
 * phone, year and course id.
 */
package com.albenia.demoapp.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DbHelper class to generate the Database storing lead entries in
 * the SQLite Database
 */
public class LeadDbHelper extends SQLiteOpenHelper
{

    public LeadDbHelper( Context context )
    {
        super( context, "LeadStore.db", null, 1 );
    }

    @Override
    public void onCreate( SQLiteDatabase db )
    {
        final String SQL_CREATE_ENTRIES = "CREATE TABLE entry ( _id INTEGER PRIMARY KEY,name TEXT,email TEXT,phone_no TEXT,year TEXT,institute_course_cms_id TEXT )";
        db.execSQL( SQL_CREATE_ENTRIES );
    }

    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
    {
        // Any version change drops the table and rebuilds it empty, so stored leads are lost on
        // upgrade.
        db.execSQL( "DROP TABLE IF EXISTS entry" );
        onCreate( db );
    }

}
