/*
 * Keeps saved videos in the SQLite database "videos", version 1, in one table keyed by video id.
 * addContact writes a Contact, and getAllContacts reads every row back as a Contact; each call
 * opens the database and closes it before returning.
 */
package com.LorlaRel.KaraokeSingAndRecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The saved videos, one row each. */
public class DataBaseHandler extends SQLiteOpenHelper {
    private static final String TABLE_CONTACTS = "contacts";

    public DataBaseHandler(Context context) {
        super(context, "videos", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // videoId is the primary key, so each video has at most one row; getAllContacts reads the
        // columns by index in this same order.
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS
                + " (videoId TEXT PRIMARY KEY, title TEXT, thumbnail TEXT, image BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addContact(Contact contact) {
        ContentValues values = new ContentValues();
        values.put("videoId", contact.getVideoId());
        values.put("title", contact.getVideoTitle());
        values.put("thumbnail", contact.getVideoThumbnail());
        values.put("image", contact.getImage());
        SQLiteDatabase db = getWritableDatabase();
        // CONFLICT_REPLACE makes saving an already saved video replace its row instead of failing,
        // so duplicates never build up.
        db.insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<Contact>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_CONTACTS, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Columns are read by position 0 to 3, which matches the CREATE TABLE order because
            // the query selects all columns.
            contacts.add(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getBlob(3)));
        }
        cursor.close();
        db.close();
        return contacts;
    }
}
