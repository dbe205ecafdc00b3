package com.wellario.modules.notes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.wellario.seattleclouds.R;

/**
 * Asks before a note is deleted; on yes, deletes it and then calls the listener.
 */
public class NoteDeleteDialog {

	public static void show(Context context, final DatabaseHelper dbHelper, final long id,
			final DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setMessage(R.string.note_delete_confirm)
				.setPositiveButton(R.string.note_delete_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dbHelper.deleteNote(id);
						listener.onClick(dialog, which);
					}
				})
				.setNegativeButton(R.string.note_delete_no, null)
				.show();
	}
}
