/*
 * Exercises the notes list and note pager activities against real DatabaseHelper files, each
 * seeded before the list opens. openList installs a one-page config in App.appConfig and builds
 * the list from App's page intent, so the page's storeId reaches the activity. openPager and back
 * follow the Android lifecycle in order: the list is paused and stopped when the pager starts,
 * then restarted and resumed on return, where it must show the saved state. List rows exist only
 * after layout, so row reads always go through layout first.
 */
package com.wellario.modules.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.TitleProvider;
import com.wellario.seattleclouds.App;
import com.wellario.seattleclouds.MyAppConfig;
import com.wellario.seattleclouds.Page;
import com.wellario.seattleclouds.R;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	/**
	 * Seeds the named file with one note per text, with dates falling by a second per index: for
	 * three texts they are 3000, 2000 and 1000 ms. The list shows the latest first, so rows come
	 * out in argument order. With no texts it just opens the existing file for reading.
	 */
	private DatabaseHelper db(String name, String... texts) {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication(), name);
		for (int i = 0; i < texts.length; i++) {
			db.createNote(texts[i], new Date(1000L * (texts.length - i)));
		}
		return db;
	}

	/**
	 * storeId "7" gives the notes-7.db store here, while null or empty gives notes.db.
	 */
	private ActivityController<NotesListActivity> openList(String storeId) {
		MyAppConfig config = new MyAppConfig();
		Page page = new Page("notes.html", "notes");
		page.setProperty("storeId", storeId);
		config.getPages().put("notes.html", page);
		App.appConfig = config;
		Intent intent = App.getPageIntent(App.getResourceUrl("notes.html"), RuntimeEnvironment.getApplication(), false);
		return Robolectric.buildActivity(NotesListActivity.class, intent).setup();
	}

	/**
	 * Appends each row's title and a '|', so two rows read "Shopping|Ideas|"; an empty list gives
	 * "".
	 */
	private static String rows(ListView list) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.append(((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText()).append('|');
		}
		return titles.toString();
	}

	/**
	 * A ListView makes no child rows until it is measured and laid out, so this sizes it to 480 by
	 * 800.
	 */
	private static ListView layout(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** The list, left for the pager it started, stops; the pager opens. */
	private static NotePagerActivity openPager(ActivityController<NotesListActivity> from) {
		// The list is paused and stopped before the pager is built, as Android does when one
		// activity starts another.
		Intent next = shadowOf(from.pause().stop().get()).getNextStartedActivity();
		NotePagerActivity pager = Robolectric.buildActivity(NotePagerActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return pager;
	}

	/** Back from the pager, the list restarts and resumes as Android brings it back; its rows. */
	private static String back(ActivityController<NotesListActivity> list) {
		// Restart and resume make the list reload, so edits made in the pager show in these rows.
		return rows(layout(list.restart().resume().get().getListView()));
	}

	/**
	 * Finds the page by its editor's exact text rather than by index, and fails the test if no
	 * page has it.
	 */
	private static EditText editor(NotePagerActivity activity, String text) {
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			EditText editor = (EditText) pager.getChildAt(i).findViewById(R.id.note_text);
			if (editor.getText().toString().equals(text)) {
				return editor;
			}
		}
		throw new AssertionError("no page with " + text);
	}

	/**
	 * Taps the positive button of the latest dialog and idles the looper so the work it posts runs
	 * before the next assertion.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsTheStoresNotesByFirstLine() {
		// The leading blank line and spaces are dropped, so the title is "Shopping".
		db("notes-7.db", "\n  Shopping \nmilk", "Ideas");
		db("notes.db", "Shared");
		assertEquals("Shopping|Ideas|", rows(layout(openList("7").get().getListView())));
		assertEquals("Shared|", rows(layout(openList(null).get().getListView())));
	}

	@Test
	public void newNotesAreSavedWhenTypedAndListedOnReturn() {
		ActivityController<NotesListActivity> list = openList("");
		// A new note opens the pager with a single empty page.
		assertTrue(shadowOf(list.get()).clickMenuItem(R.id.note_create_new));
		NotePagerActivity pager = openPager(list);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());
		EditText editor = editor(pager, "");
		editor.setText("Call Ann");
		// Each edit saves at once: setText creates note 1 and append updates it, so no note 2 is
		// made.
		editor.append("\nat noon");
		DatabaseHelper db = db("notes.db");
		assertEquals("Call Ann\nat noon", db.fetchNoteText(1));
		assertNull(db.fetchNoteText(2));
		assertEquals("Call Ann|", back(list));
		assertTrue(shadowOf(list.get()).clickMenuItem(R.id.note_create_new));
		editor(openPager(list), "").setText("Buy stamps");
		assertEquals("Buy stamps|Call Ann|", back(list));
	}

	@Test
	public void tappedNoteOpensAmongAllTitlesAndSavesEdits() {
		db("notes.db", "Alpha\nx", "Beta", "A very long first line");
		ActivityController<NotesListActivity> notes = openList(null);
		ListView list = layout(notes.get().getListView());
		// Row 1 is "Beta", and the pager must open on that note among all three.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		NotePagerActivity pager = openPager(notes);
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.view_pager);
		TitleProvider titles = (TitleProvider) viewPager.getAdapter();
		assertEquals(1, viewPager.getCurrentItem());
		// Pager titles are cut to a short form of the first line, while the list shows the whole
		// line.
		assertEquals("Alpha|Beta|A very long|", titles.getTitle(0) + "|" + titles.getTitle(1) + "|" + titles.getTitle(2) + "|");
		editor(pager, "Beta").setText("\nGamma\nmore");
		// The title follows the edit, skipping the blank first line, and the edited note comes
		// first on return.
		assertEquals("Gamma", titles.getTitle(1));
		assertEquals("\nGamma\nmore", db("notes.db").fetchNoteText(2));
		assertEquals("Gamma|Alpha|A very long first line|", back(notes));
	}

	@Test
	public void deleteFromListContextMenuAfterConfirmation() {
		db("notes.db", "Keep", "Drop me\nnow");
		ListView list = layout(openList(null).get().getListView());
		// A long click opens the context menu titled with the note's first line; its item 1
		// deletes after a confirmation.
		list.getChildAt(1).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals("Drop me", menu.getTitle().toString());
		menu.clickOnItem(1);
		confirm();
		assertEquals("Keep|", rows(layout(list)));
		assertNull(db("notes.db").fetchNoteText(2));
		// a closed cursor left managed would fail its requery when the list comes back
		for (android.database.Cursor cursor : shadowOf((Activity) list.getContext()).getManagedCursors()) {
			assertTrue(!cursor.isClosed());
		}
	}

	/**
	 * Clicks the row at the given position and opens the pager that the click starts.
	 */
	private NotePagerActivity openPagerAt(ActivityController<NotesListActivity> notes, int position) {
		ListView list = layout(notes.get().getListView());
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		return openPager(notes);
	}

	/**
	 * Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND; returns its subject and
	 * text joined by '|'.
	 */
	private static String shared(NotePagerActivity pager) {
		shadowOf(pager).clickMenuItem(R.id.note_share);
		Intent send = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareSendsTextWithFirstLineAsSubject() {
		db("notes.db", "Other", "\n Trip plan \nday 1");
		// The subject is the trimmed first line, the text the whole note unchanged.
		assertEquals("Trip plan|\n Trip plan \nday 1", shared(openPagerAt(openList(null), 1)));
	}

	@Test
	public void deleteFromPagerShowsPreviousNoteAndClosesAfterLast() {
		db("notes.db", "A", "B", "C");
		ActivityController<NotesListActivity> notes = openList(null);
		NotePagerActivity pager = openPagerAt(notes, 1);
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.view_pager);
		TitleProvider titles = (TitleProvider) viewPager.getAdapter();
		shadowOf(pager).clickMenuItem(R.id.note_delete);
		confirm();
		assertNull(db("notes.db").fetchNoteText(2));
		// Deleting B at position 1 moves the pager to the previous note, A at 0, leaving A and C.
		assertEquals("0 A C", viewPager.getCurrentItem() + " " + titles.getTitle(0) + " " + titles.getTitle(1));
		assertEquals("A|A", shared(pager));
		shadowOf(pager).clickMenuItem(R.id.note_delete);
		confirm();
		// the page now shown is the remaining note, not the deleted one
		assertEquals("C|C", shared(pager));
		assertEquals(1, viewPager.getAdapter().getCount());
		shadowOf(pager).clickMenuItem(R.id.note_delete);
		confirm();
		// Deleting the only note left finishes the pager, and the list is empty on return.
		assertTrue(pager.isFinishing());
		assertEquals("", back(notes));
	}
}
