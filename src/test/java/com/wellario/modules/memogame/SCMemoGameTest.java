/*
 * Drives the memo game activity through Robolectric, from its page intent to a finished game and
 * two restarts, and checks that too few pictures give an alert instead of a grid. Card faces are
 * compared by bitmap identity, so every closed card shows one shared back bitmap while open cards
 * show their own. The grid field is set inside the first test before face reads it, so face works
 * only after that assignment.
 */
package com.wellario.modules.memogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellario.modules.Pages;
import com.wellario.seattleclouds.R;

@RunWith(RobolectricTestRunner.class)
public class SCMemoGameTest {

	private RelativeLayout grid;

	/**
	 * Returns the bitmap object shown by card i; assertSame and assertNotSame on it compare
	 * identity, not pixels.
	 */
	private Bitmap face(int i) {
		return ((BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable()).getBitmap();
	}

	@Test
	public void playsTheGameToTheEnd() throws Exception {
		SCMemoGame game = Robolectric.buildActivity(SCMemoGame.class, Pages.pageIntent("memogame.html")).setup().get();
		// Runs the work posted to the main looper so the grid is built before its children are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		grid = (RelativeLayout) game.findViewById(R.id.memo_game_container);
		Button start = (Button) game.findViewById(R.id.memo_game_start_button);
		// 320 px wide: 4 columns and 5 rows, previewed with their faces; the second half pairs the first
		assertEquals(20, grid.getChildCount());
		assertNotSame(face(0), face(1));
		// Card 10 shows the same bitmap as card 0, because the second ten cards repeat the first
		// ten in order.
		assertSame(face(0), face(10));

		start.performClick();
		assertEquals("Restart", start.getText().toString());
		// After start every card is closed, so card 0's bitmap is taken as the back that all
		// others must share.
		Bitmap hidden = face(0);
		for (int i = 1; i < 20; i++) {
			assertSame(hidden, face(i));
		}

		// Cards 0 and 10 form a pair, so both stay open.
		grid.getChildAt(0).performClick();
		grid.getChildAt(10).performClick();
		assertNotSame(hidden, face(0));
		assertNotSame(hidden, face(10));

		// memo1.png and memo2.png: no pair, both close two seconds later
		grid.getChildAt(1).performClick();
		grid.getChildAt(2).performClick();
		// With two unmatched cards open, a third click does nothing: card 3 stays closed and card
		// 2 stays open.
		grid.getChildAt(3).performClick();
		assertSame(hidden, face(3));
		assertNotSame(hidden, face(2));
		// Pages.settle waits until the unmatched pair has closed, while the matched card 0 stays
		// open.
		assertTrue(Pages.settle(() -> face(1) == hidden && face(2) == hidden));
		assertNotSame(hidden, face(0));

		// Opens every remaining pair (1 and 11 up to 9 and 19), which ends the game and shows the
		// congratulation dialog.
		for (int i = 1; i < 10; i++) {
			grid.getChildAt(i).performClick();
			grid.getChildAt(i + 10).performClick();
		}
		assertEquals(game.getString(R.string.memo_game_congrat_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// played again: preview, start, and the cards open again
		start.performClick();
		// The first click after the end shows the preview again, and this second one starts the
		// new game.
		start.performClick();
		grid.getChildAt(0).performClick();
		assertNotSame(hidden, face(0));

		// restarted with that card face up: the new game's first pair still opens
		start.performClick();
		// Two clicks once more restart while card 0 is still face up, and the next pair must open
		// normally.
		start.performClick();
		grid.getChildAt(1).performClick();
		grid.getChildAt(11).performClick();
		assertNotSame(hidden, face(11));
	}

	@Test
	public void fewerThanThreePicturesShowTheAlert() {
		// Only two resources are given, below the three the game needs, so no cards are added and
		// the alert is shown instead.
		Intent intent = new Intent().putStringArrayListExtra("resources",
				new ArrayList<String>(Arrays.asList("memo_back.png", "memo1.png")));
		SCMemoGame game = Robolectric.buildActivity(SCMemoGame.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((RelativeLayout) game.findViewById(R.id.memo_game_container)).getChildCount());
		assertEquals(game.getString(R.string.memo_game_not_enough_resources),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
