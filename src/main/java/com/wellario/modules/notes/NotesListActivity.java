/*
 * Lists the notes stored in a per-store SQLite database and routes the create, edit and delete
 * actions. onCreate derives the database file name from the launching intent, opens DatabaseHelper
 * on it and binds a managed cursor of all notes to NotesCursorAdapter. Create and edit both start
 * NotePagerActivity with the same database name, and edit also passes the row position and _id.
 * Deletion goes through NoteDeleteDialog, whose click callback reloads the list, and onRestart
 * reloads the list after the pager returns.
 */
package com.wellario.modules.notes;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCListActivity;

public class NotesListActivity extends SCListActivity {
	
	public static final String TAG = NotesListActivity.class.getSimpleName();
			
	private String mDatabaseName;
	
	private static boolean insertTestData = false;
	
    private DatabaseHelper mDbHelper;
	
    private NotesCursorAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_list);
		
		initDatabaseName();
		mDbHelper = new DatabaseHelper(this, mDatabaseName);
		
		// The flag is static, so clearing it keeps later instances in the same process from
		// running the insert again.
		if (insertTestData) {
			insertTestData();
			insertTestData = false;
		}
		
		Cursor cursor = mDbHelper.fetchAllNotes();
		startManagingCursor(cursor);
		
		mAdapter = new NotesCursorAdapter(this, cursor);  
        setListAdapter(mAdapter);
	
        registerForContextMenu(getListView());
        
	}
	
	// Each store gets its own notes database; without a store id the shared one is used
	private void initDatabaseName() {
		String storeId = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			 storeId = extras.getString("storeId");
		}
		
		// A storeId of "42" gives "notes-42.db", while a missing, empty or whitespace-only id
		// gives "notes.db".
		if (storeId == null || storeId.trim().equals("")) {
			mDatabaseName = "notes.db";
		}
		else {
			mDatabaseName = "notes-" + storeId + ".db"; 
		}
	}
	
	private void createNote() {
		Intent intent = new Intent(this, NotePagerActivity.class);
		// The pager has to open the same database file as this list.
		intent.putExtra("databaseName", mDatabaseName);
		startActivity(intent);
	}
	
	private void editNote(int position, long id) {
		Intent i = new Intent(this, NotePagerActivity.class);
		i.putExtra("databaseName", mDatabaseName);
		// The position lets the pager start at the chosen row, and _id identifies the note.
		i.putExtra("position", position);
		i.putExtra("_id", id);
		startActivity(i);				
	}
	
	private void deleteNote(long id) {
		NoteDeleteDialog.show(this, mDbHelper, id, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				updateListData();			
			}
		});		
	}
	
	private void updateListData() {
		Cursor cursor = mDbHelper.fetchAllNotes();
		// The new cursor is managed before the old one is released. stopManagingCursor must come
		// before changeCursor, which closes the old cursor, so the activity no longer tracks a
		// closed cursor.
		startManagingCursor(cursor);
		stopManagingCursor(mAdapter.getCursor());
		mAdapter.changeCursor(cursor);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.notes, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.note_create_new:
				createNote();
				break;
				
			default:
				// Item ids other than create-new go to the superclass, and its result is returned.
				handled = super.onOptionsItemSelected(item);
		}
		return (handled);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.notes_context_menu, menu);
	    	    
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    
	    // The menu header shows the text of the row's title_text view.
	    View parentView = v.findViewById((int) info.id);
	    TextView textView = (TextView) parentView.findViewById(R.id.title_text);		    	    
	    menu.setHeaderTitle(textView.getText().toString());	    
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		
			case R.id.note_create_new:
				createNote();
				break;
				
			case R.id.note_edit:
				editNote(info.position, info.id);
				break;
								
			case R.id.note_delete:
				// The list is reloaded only from the dialog's click callback.
				deleteNote(info.id);
				break;
							
			default:
				handled = super.onContextItemSelected(item);
		}
		
		return (handled);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);		
		editNote(position, id);		
	}
		
	// Coming back from the pager: show what it saved, edited or deleted
	@Override
	protected void onRestart() {
		super.onRestart();
		updateListData();
	}

	@Override
	protected void onDestroy() {
		// The helper is closed only if onCreate got as far as creating it.
		if (mDbHelper != null) mDbHelper.close();		
		super.onDestroy();
	}
		
	
	private void insertTestData() {
	}

}
