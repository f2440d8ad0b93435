/*
 * Opens a prebuilt collegedata.db asset at version 4; with forced upgrade, a version change
 * replaces the stored copy with the asset.
 */
package com.albenia.demoapp.helper;

import android.content.Context;

/**
 * to generate SQLite Database
 */
public class CollegeDataHelper extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper
{

    public CollegeDataHelper( Context context )
    {
        super( context, "collegedata.db", null, 4 );
        setForcedUpgrade();
    }
}
