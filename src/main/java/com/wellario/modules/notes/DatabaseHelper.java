package com.wellario.modules.notes;

import java.util.Date;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notes database of a store: one table of notes, each with its text and its last-modified
 * date (milliseconds).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "notes";

	public static final String KEY_ID = "_id";
	public static final String KEY_TEXT = "text";
	public static final String KEY_MODIFIED = "modified";

	public DatabaseHelper(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_TEXT + " TEXT NOT NULL, " + KEY_MODIFIED + " INTEGER NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** All notes, the last modified first. */
	public Cursor fetchAllNotes() {
		return getReadableDatabase().query(TABLE, new String[] { KEY_ID, KEY_TEXT, KEY_MODIFIED },
				null, null, null, null, KEY_MODIFIED + " DESC, " + KEY_ID + " DESC");
	}

	/** The note's text, or null when there is no such note. */
	public String fetchNoteText(long id) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { KEY_TEXT },
				KEY_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Stores a new note and returns its id (-1 when it could not be stored). */
	public long createNote(String text, Date modified) {
		ContentValues values = new ContentValues();
		values.put(KEY_TEXT, text);
		values.put(KEY_MODIFIED, modified.getTime());
		return getWritableDatabase().insert(TABLE, null, values);
	}

	public boolean updateNote(long id, String text, Date modified) {
		ContentValues values = new ContentValues();
		values.put(KEY_TEXT, text);
		values.put(KEY_MODIFIED, modified.getTime());
		return getWritableDatabase().update(TABLE, values, KEY_ID + " = ?",
				new String[] { String.valueOf(id) }) > 0;
	}

	public boolean deleteNote(long id) {
		return getWritableDatabase().delete(TABLE, KEY_ID + " = ?",
				new String[] { String.valueOf(id) }) > 0;
	}
}
