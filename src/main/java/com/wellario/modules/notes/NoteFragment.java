package com.wellario.modules.notes;

import java.util.Date;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.wellario.seattleclouds.R;

/**
 * One page of the note pager: edits one note's text and saves each change. A new note (id -1)
 * is stored when its text is first written.
 */
public class NoteFragment extends Fragment {

	/** The activity that holds note fragments. */
	public interface NoteFragmentContainer {
		void onNoteChanged(NoteFragment sender, long id, String text, Date lastDateModified);

		boolean getKeyboardVisible();
	}

	private long mId;
	private DatabaseHelper mDbHelper;
	private EditText mText;

	public static NoteFragment newInstance(long id, String databaseName) {
		NoteFragment fragment = new NoteFragment();
		Bundle args = new Bundle();
		args.putLong("id", id);
		args.putString("databaseName", databaseName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getArguments().getLong("id", -1);
		if (mId == -1 && savedInstanceState != null) {
			// a new note may have been stored since the fragment was made
			mId = savedInstanceState.getLong("id", mId);
		}
		String databaseName = getArguments().getString("databaseName");
		if (databaseName == null || databaseName.trim().equals("")) {
			databaseName = "notes.db";
		}
		mDbHelper = new DatabaseHelper(getActivity(), databaseName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.note_fragment, container, false);
		mText = (EditText) view.findViewById(R.id.note_text);
		if (mId != -1) {
			mText.setText(mDbHelper.fetchNoteText(mId));
		}
		mText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				saveNote(s.toString());
			}
		});
		if (mId == -1 || getContainer().getKeyboardVisible()) {
			mText.requestFocus();
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("id", mId);
	}

	@Override
	public void onDestroy() {
		mDbHelper.close();
		super.onDestroy();
	}

	private NoteFragmentContainer getContainer() {
		return (NoteFragmentContainer) getActivity();
	}

	private void saveNote(String text) {
		Date now = new Date();
		if (mId == -1) {
			if (text.length() == 0) {
				return;
			}
			mId = mDbHelper.createNote(text, now);
		} else {
			mDbHelper.updateNote(mId, text, now);
		}
		getContainer().onNoteChanged(this, mId, text, now);
	}

	/**
	 * The pager tells the fragment when it becomes the shown page or stops being it: a page that
	 * goes away takes the soft keyboard with it, the shown one gets the focus while the keyboard
	 * is up.
	 */
	public void onActiveChanged(boolean active, boolean keyboardVisible) {
		if (mText == null) {
			return;
		}
		if (active) {
			if (keyboardVisible) {
				mText.requestFocus();
			}
		} else if (keyboardVisible) {
			InputMethodManager imm = (InputMethodManager) mText.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mText.getWindowToken(), 0);
		}
	}

	/** The note's text as it is being edited, or null before the page's view exists. */
	public String getNoteText() {
		return mText == null ? null : mText.getText().toString();
	}
}
