/*
 * Creates the download table through SQLiteOpenHelper at schema version 9, using the table name as
 * the database name too. Its primary key column comes first, followed by a separate id column and
 * the record's fields.
 */
package com.xyz.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xyz.util.StringResources;

class TaskDbHelper extends SQLiteOpenHelper {

    TaskDbHelper(Context context) {
        super(context, TaskDao.tableName, null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This time becomes the created-time column's default. A row inserted without that column
        // gets the moment the table was made, not its own.
        long now = System.currentTimeMillis();
        db.execSQL("CREATE TABLE if not EXISTS " + TaskDao.tableName
                + " (" + StringResources.get(22)
                + " INTEGER PRIMARY KEY,id INTEGER," + StringResources.get(23)
                + " TEXT," + StringResources.get(24)
                + " TEXT," + StringResources.get(25)
                + " LONG," + StringResources.get(26)
                + " LONG," + StringResources.get(27)
                + " INTEGER," + StringResources.get(28)
                + " TEXT," + StringResources.get(29)
                + " TEXT," + StringResources.get(30)
                + " INTEGER, " + StringResources.get(31)
                + " TEXT, " + StringResources.get(32)
                + " LONG DEFAULT "
                + now + ");");
    }

    /**
     * Any version change drops the table and creates it again, so stored tasks are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TaskDao.tableName);
        onCreate(db);
    }
}
