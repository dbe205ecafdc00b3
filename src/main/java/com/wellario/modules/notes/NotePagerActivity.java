package com.wellario.modules.notes;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCFragmentActivity;
import com.wellario.util.StringUtil;
import com.wellario.widget.SoftKeyboardDetectingLinearLayout;
import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NotePagerActivity extends SCFragmentActivity implements
		NoteFragment.NoteFragmentContainer {

	private NotesFragmentPagerAdapter mNotesAdapter;
	private ViewPager mPager;
	private TitlePageIndicator mTitleIndicator;

	private DatabaseHelper mDbHelper;
	private String mDbName;
	private ArrayList<Long> mNoteIdsList = new ArrayList<Long>(0);
	private Map<Long, String> mNoteTitlesMap = new HashMap<Long, String>(0);
	private Long mInitialNoteId = null;

	private int mMaxTitleLength;
	private int mCurrentPosition;
	private NoteFragment mCurrentFragment;
	private boolean mKeyboardIsVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.note_pager);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mDbName = extras.getString("databaseName");
			// The initial id stays null when the intent has no extras, and the later checks that
			// unbox it need the extras to be present.
			mInitialNoteId = extras.getLong("_id", -1);
		}

		initDbHelper();

		// An id of -1 means the activity is editing a brand new note, so the pager shows a single
		// page.
		mNotesAdapter = new NotesFragmentPagerAdapter(
				getSupportFragmentManager(), (mInitialNoteId.longValue() == -1));

		mPager = (ViewPager) findViewById(R.id.view_pager);
		mPager.setAdapter(mNotesAdapter);

		mTitleIndicator = (TitlePageIndicator) findViewById(R.id.titles);

		// Detect if virtual keyboard is hidden or displayed
		SoftKeyboardDetectingLinearLayout layout = (SoftKeyboardDetectingLinearLayout) findViewById(R.id.main_layout);
		layout.setSoftKeyboardVisibilityListener(new SoftKeyboardDetectingLinearLayout.SoftKeyboardVisibilityListener() {

			public void onSoftKeyboardVisibilityChanged(boolean isVisible) {
				mKeyboardIsVisible = isVisible;

				// Notify the current fragment of the keyboard change
				if (mCurrentFragment != null) {
					mCurrentFragment.onActiveChanged(true, mKeyboardIsVisible);
				}
			}
		});

		ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			/**
			 * We obviously listen for what fragment comes active, and we also
			 * give a notice that current fragment needs to go to 'inactive'
			 * state (as if his 'visible' state would be changed) so the
			 * fragment has an opportunity to react on switching this way (for
			 * example to close cursor, hide virtual keyboard, etc)
			 */
			public void onPageSelected(int position) {

				// Do stuff when our position changed only
				if (mCurrentPosition != position
						|| mCurrentFragment == null) {
					mCurrentPosition = position;

					// Call onActiveChanged() for the previous fragment
					if (mCurrentFragment != null) {
						mCurrentFragment.onActiveChanged(false,
								mKeyboardIsVisible);
					}

					// Call onActiveChanged() for the new fragment
					mCurrentFragment = mNotesAdapter
							.getFragmentAtPosition(position);
					if (mCurrentFragment != null) {
						mCurrentFragment.onActiveChanged(true,
								mKeyboardIsVisible);
					}
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		};

		if (mInitialNoteId.longValue() == -1) {
			mCurrentPosition = 0;

			// Hide the TitlePageIndicator as we won't need it
			mTitleIndicator.setVisibility(View.GONE);

			mPager.setOnPageChangeListener(pageChangeListener);
			mPager.setCurrentItem(mCurrentPosition);
			// Possible calls to onActiveChanged(true) and
			// onActiveChanged(false)
		} else {
			// If device is set to portrait mode, we prepare to set titles
			// indicator to show less max characters than for landscape mode
			Display display = getWindowManager().getDefaultDisplay();
			// Landscape gets longer titles in the indicator than portrait.
			if (display.getWidth() > display.getHeight()) {
				mMaxTitleLength = 17;
			} else {
				mMaxTitleLength = 11;
			}

			fetchNoteIdsAndTitles();
			// When the requested note is not found, the pager opens on the first note.
			mCurrentPosition = mNoteIdsList.indexOf(mInitialNoteId);
			if (mCurrentPosition == -1)
				mCurrentPosition = 0;

			mTitleIndicator.setViewPager(mPager);
			mTitleIndicator.setOnPageChangeListener(pageChangeListener);
			mTitleIndicator.setCurrentItem(mCurrentPosition);

			// Keep the soft keyboard hidden when opening an existing note
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			// Possible calls to onActiveChanged(true, mKeyboardIsVisible)
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The restored list replaces the one built in onCreate only when it holds at least one id.
		long[] array = savedInstanceState.getLongArray("noteIdsList");
		if (array != null && array.length != 0) {
			mNoteIdsList = new ArrayList<Long>(array.length);
			for (long id : array) {
				mNoteIdsList.add(id);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		long[] array = new long[mNoteIdsList.size()];
		int i = 0;
		for (long id : mNoteIdsList) {
			array[i++] = id;
		}

		outState.putLongArray("noteIdsList", array);
	}

	private void initDbHelper() {
		String databaseName = null;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			databaseName = extras.getString("databaseName");
		}
		// When the name is missing or blank, the default database file is used.
		if (databaseName == null || databaseName.trim().equals("")) {
			databaseName = "notes.db";
		}
		mDbHelper = new DatabaseHelper(this, databaseName);
	}

	private void fetchNoteIdsAndTitles() {
		Cursor cursor = mDbHelper.fetchAllNotes();
		mNoteIdsList = new ArrayList<Long>(cursor.getCount());
		mNoteTitlesMap = new HashMap<Long, String>(cursor.getCount());

		int idColumnIndex = cursor.getColumnIndex("_id");
		int textColumnIndex = cursor.getColumnIndex("text");

		// moveToFirst returns false for an empty result, which leaves the lists empty.
		if (cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(idColumnIndex);
				mNoteIdsList.add(id);
				String text = cursor.getString(textColumnIndex);
				String title = StringUtil.getFirstNonEmptyLine(text,
						mMaxTitleLength);
				mNoteTitlesMap.put(id, title);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	private void shareNote() {

		// Make sure we have an up to date fragment instance here
		if (mCurrentFragment == null) {
			mCurrentFragment = mNotesAdapter
					.getFragmentAtPosition(mCurrentPosition);
		}

		// Share note content
		if (mCurrentFragment != null) {
			String noteText = mCurrentFragment.getNoteText();
			if (noteText != null) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT,
						StringUtil.getFirstNonEmptyLine(noteText, 30));
				intent.putExtra(Intent.EXTRA_TEXT, noteText);
				startActivity(Intent.createChooser(intent, null));
			}
		}
	}

	private void deleteNote() {
		NoteDeleteDialog.show(this, mDbHelper,
				mNoteIdsList.get(mCurrentPosition),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int which) {
						// Delete explicitely from title map and id's list
						mNoteTitlesMap
								.remove(mNoteIdsList.get(mCurrentPosition));
						// The title is removed before the id, because the title is looked up by
						// the id at the same position.
						mNoteIdsList.remove(mCurrentPosition);
						if (mNoteIdsList.size() == 0) {
							// No more notes :)
							finish();
						} else {
							// We need to switch the pages now. Note that
							// mNoteIdsList already changed
							mCurrentPosition--;
							if (mCurrentPosition >= mNoteIdsList.size()) {
								mCurrentPosition = mNoteIdsList.size() - 1;
							}
							if (mCurrentPosition < 0) {
								mCurrentPosition = 0;
							}
							mTitleIndicator.setCurrentItem(mCurrentPosition);
							// Since getItemPosition returns POSITION_NONE, this call rebuilds
							// every page from the updated id list.
							mNotesAdapter.notifyDataSetChanged();
							// The rebuilt pages replace the fragment held as the current one
							mCurrentFragment = null;
						}
					}
				});
	}

	@Override
	public void onNoteChanged(NoteFragment sender, long id, String text,
			java.util.Date lastDateModified) {
		// Update related title (from title map) to show updated text
		mNoteTitlesMap.put(id,
				StringUtil.getFirstNonEmptyLine(text, mMaxTitleLength));
		mTitleIndicator.invalidate();
	}

	@Override
	public boolean getKeyboardVisible() {
		// Returns true if the virtual keyboard is visible
		return mKeyboardIsVisible;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mInitialNoteId.longValue() == -1) {
			return false;
		}

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.note, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.note_share:
			shareNote();
			return true;
		case R.id.note_delete:
			deleteNote();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroy() {
		if (mDbHelper != null)
			mDbHelper.close();
		super.onDestroy();
	}

	private class NotesFragmentPagerAdapter extends FragmentStatePagerAdapter
			implements TitleProvider {

		private boolean mIsNewNoteActivity = false;
		/**
		 * Fragments are tracked by position, and destroyItem removes them, so a lookup returns
		 * null for pages that are not currently instantiated.
		 */
		private Map<Integer, NoteFragment> mFragments = new HashMap<Integer, NoteFragment>();

		public NotesFragmentPagerAdapter(FragmentManager fm,
				boolean isNewNoteActivity) {
			super(fm);
			mIsNewNoteActivity = isNewNoteActivity;
		}

		@Override
		public int getCount() {
			if (mIsNewNoteActivity) {
				return 1;
			} else {
				return mNoteIdsList.size();
			}
		}

		@Override
		public Fragment getItem(int position) {
			NoteFragment fragment;
			if (mIsNewNoteActivity) {
				// Show a new note (ID = -1)
				fragment = NoteFragment.newInstance(-1L, mDbName);
			} else {
				fragment = NoteFragment.newInstance(mNoteIdsList.get(position),
						mDbName);
			}
			mFragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			mFragments.remove(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public String getTitle(int position) {
			// An empty id list gives an empty title, which also covers the new note mode where the
			// list is never filled.
			if (mNoteIdsList.size() == 0) {
				return "";
			} else {
				return mNoteTitlesMap.get(mNoteIdsList.get(position));
			}
		}

		public NoteFragment getFragmentAtPosition(int position) {
			return mFragments.get(position);
		}
	}
}
