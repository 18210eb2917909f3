/*
 * Stores download task records in one SQLite table named by StringResources 21, opening and
 * closing the database on each call. queryAll turns every row into a TaskRecord. insertTask,
 * updateTask and deleteTask each write one record. The last two match rows with the where clause
 * from StringResources 33, passing the record's URL and path as arguments. Each method is
 * synchronized on the DAO, so calls from different threads do not overlap.
 */
package com.xyz.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.xyz.util.StringResources;

import java.util.ArrayList;
import java.util.List;

class TaskDao {

    private TaskDbHelper helper;
    /**
     * Set in the static initializer, before TaskDbHelper's constructor also reads it as the
     * database name.
     */
    static String tableName;

    static {
        tableName = StringResources.get(21);
    }

    public TaskDao(Context context) {
        helper = new TaskDbHelper(context);
    }

    /**
     * Reads all rows, unfiltered and in table order; an empty table gives an empty list.
     */
    public synchronized List queryAll() {
        List rs = new ArrayList();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(tableName, null, null, null,
                null, null, null);
        while (c.moveToNext()) {
            TaskRecord record = new TaskRecord();
            // id is the task's own number, a column separate from the table's primary key.
            record.id = c.getInt(
                    c.getColumnIndex("id"));
            record.url = c.getString(
                    c.getColumnIndex(StringResources.get(23)));
            record.path = c.getString(
                    c.getColumnIndex(StringResources.get(24)));
            record.downloadedBytes = c.getLong(
                    c.getColumnIndex(StringResources.get(25)));
            record.totalBytes = c.getLong(
                    c.getColumnIndex(StringResources.get(26)));
            record.state = c.getInt(
                    c.getColumnIndex(StringResources.get(27)));
            record.etag = c.getString(
                    c.getColumnIndex(StringResources.get(28)));
            record.lastModified = c.getString(c.getColumnIndex(StringResources.get(29)));
            record.mode = c.getInt(c.getColumnIndex(StringResources.get(30)));
            record.tag = c.getString(c.getColumnIndex(StringResources.get(31)));
            record.createdTime = c.getLong(c.getColumnIndex(StringResources.get(32)));
            rs.add(record);
        }
        // The cursor is closed before the database it reads from.
        c.close();
        db.close();
        return rs;
    }

    /**
     * Adds a row without checking for an existing one, so callers must keep URL and path unique.
     * The primary key column is left out, so SQLite assigns it.
     */
    public synchronized void insertTask(TaskRecord record) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", record.id);
        values.put(StringResources.get(23), record.url);
        values.put(StringResources.get(24), record.path);
        values.put(StringResources.get(25), record.downloadedBytes);
        values.put(StringResources.get(26), record.totalBytes);
        values.put(StringResources.get(27), record.state);
        values.put(StringResources.get(28), record.etag);
        values.put(StringResources.get(29), record.lastModified);
        values.put(StringResources.get(30), record.mode);
        values.put(StringResources.get(31), record.tag);
        values.put(StringResources.get(32), record.createdTime);
        db.insert(tableName, null, values);
        db.close();
    }

    /**
     * Removes every row whose URL and path match, so duplicates go together; no other field of the
     * record is used.
     */
    public synchronized void deleteTask(TaskRecord record) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(tableName, StringResources.get(33),
                new String[]{record.url, record.path});
        db.close();
    }

    /**
     * Rewrites every column of each row matching URL and path; when none matches, nothing is
     * inserted.
     */
    public synchronized void updateTask(TaskRecord record) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", record.id);
        values.put(StringResources.get(23), record.url);
        values.put(StringResources.get(24), record.path);
        values.put(StringResources.get(25), record.downloadedBytes);
        values.put(StringResources.get(26), record.totalBytes);
        values.put(StringResources.get(27), record.state);
        values.put(StringResources.get(28), record.etag);
        values.put(StringResources.get(29), record.lastModified);
        values.put(StringResources.get(30), record.mode);
        values.put(StringResources.get(31), record.tag);
        values.put(StringResources.get(32), record.createdTime);
        db.update(tableName, values, StringResources.get(33),
                new String[]{record.url, record.path});
        db.close();
    }

}
