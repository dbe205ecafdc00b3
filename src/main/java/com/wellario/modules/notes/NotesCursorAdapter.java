/*
 * Binds a notes cursor to list rows: CursorAdapter calls newView only when it has no old row to
 * reuse, then bindView for every shown position, so bindView must set each part of the row again.
 */
package com.wellario.modules.notes;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.wellario.seattleclouds.R;
import com.wellario.util.StringUtil;

/**
 * The notes list's rows: each shows its note's first non-empty line and carries the note's id as
 * its view id.
 */
public class NotesCursorAdapter extends CursorAdapter {

	/**
	 * Passed to StringUtil.getFirstNonEmptyLine as the limit for a row's title.
	 */
	private static final int MAX_TITLE_LENGTH = 60;

	public NotesCursorAdapter(Context context, Cursor cursor) {
		// False turns off auto-requery, so rows change only when the cursor passed here is changed
		// or swapped by its owner.
		super(context, cursor, false);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.notes_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The id column is read as a long and cast to int, so a click handler reading the view id
		// gets the note id back only while ids stay within int range.
		view.setId((int) cursor.getLong(cursor.getColumnIndex(DatabaseHelper.KEY_ID)));
		String text = cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_TEXT));
		TextView title = (TextView) view.findViewById(R.id.title_text);
		// Set on every bind because a reused row still shows the title of the note it held before.
		title.setText(StringUtil.getFirstNonEmptyLine(text, MAX_TITLE_LENGTH));
	}
}
