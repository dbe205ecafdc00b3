package com.wellario.modules.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellario.modules.Pages;
import com.wellario.seattleclouds.R;

@RunWith(RobolectricTestRunner.class)
public class SCPuzzleGameTest {

	private RelativeLayout grid;
	private Map<String, Integer> cells = new HashMap<String, Integer>();

	private String place(int piece) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) grid.getChildAt(piece).getLayoutParams();
		return lp.leftMargin + "," + lp.topMargin;
	}

	/** board[cell] = the piece shown in that cell (15 is the blank). */
	private int[] board() {
		int[] board = new int[16];
		for (int piece = 0; piece < 16; piece++) {
			board[cells.get(place(piece))] = piece;
		}
		return board;
	}

	private void tap(int cell) {
		grid.getChildAt(board()[cell]).performClick();
	}

	@Test
	public void playsThePuzzleToTheEnd() throws Exception {
		SCPuzzleGame game = Robolectric.buildActivity(SCPuzzleGame.class, Pages.pageIntent("puzzle.html")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		grid = (RelativeLayout) game.findViewById(R.id.puzzle_container);
		Button preview = (Button) game.findViewById(R.id.puzzle_preview_button);
		assertEquals(16, grid.getChildCount());
		assertEquals(80, ((ImageView) grid.getChildAt(5)).getDrawable().getIntrinsicWidth());
		for (int piece = 0; piece < 16; piece++) {
			cells.put(place(piece), piece);
		}

		game.findViewById(R.id.puzzle_randomize_button).performClick();
		assertEquals(View.INVISIBLE, grid.getChildAt(15).getVisibility());
		assertEquals(15, board()[15]);
		assertNotEquals(0, differences(board()));

		int piece = board()[14];
		tap(0);
		assertEquals(15, board()[15]);
		tap(14);
		assertEquals(piece, board()[15]);
		assertEquals(15, board()[14]);

		String shuffled = java.util.Arrays.toString(board());
		preview.performClick();
		assertEquals(0, differences(board()));
		assertEquals(View.VISIBLE, grid.getChildAt(15).getVisibility());
		assertEquals("Continue", preview.getText().toString());
		preview.performClick();
		assertEquals(shuffled, java.util.Arrays.toString(board()));
		assertEquals(View.INVISIBLE, grid.getChildAt(15).getVisibility());

		// half of all shuffles can't be solved: shuffle again until one can
		List<Integer> taps = solve(board());
		while (taps == null) {
			game.findViewById(R.id.puzzle_randomize_button).performClick();
			taps = solve(board());
		}
		for (int cell : taps) {
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			tap(cell);
		}
		assertEquals(0, differences(board()));
		assertEquals(View.VISIBLE, grid.getChildAt(15).getVisibility());
		assertEquals(game.getString(R.string.puzzle_congrat_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static int differences(int[] board) {
		int n = 0;
		for (int cell = 0; cell < 16; cell++) {
			n += board[cell] == cell ? 0 : 1;
		}
		return n;
	}

	/**
	 * The cells to tap to solve the board, placing the pieces group by group (each group moved by a
	 * breadth-first search of the blank's moves, the placed groups left alone); null if it can't be solved.
	 */
	private static List<Integer> solve(int[] board) {
		int[][] groups = { { 0 }, { 1 }, { 2, 3 }, { 4 }, { 5 }, { 6, 7 }, { 8, 12 }, { 9, 13 }, { 10, 11, 14 } };
		boolean[] fixed = new boolean[16];
		board = board.clone();
		List<Integer> taps = new ArrayList<Integer>();
		for (int[] group : groups) {
			int[] start = new int[group.length + 1];
			for (int cell = 0; cell < 16; cell++) {
				for (int k = 0; k <= group.length; k++) {
					if (board[cell] == (k == 0 ? 15 : group[k - 1])) {
						start[k] = cell;
					}
				}
			}
			Map<Integer, Integer> previous = new HashMap<Integer, Integer>();
			ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
			previous.put(key(start), -1);
			queue.add(start);
			int[] goal = null;
			while (goal == null && !queue.isEmpty()) {
				int[] state = queue.poll();
				goal = state;
				for (int k = 0; k < group.length; k++) {
					goal = state[k + 1] == group[k] ? goal : null;
				}
				int blank = state[0];
				int[] next = { blank - 4, blank + 4, blank % 4 > 0 ? blank - 1 : -1, blank % 4 < 3 ? blank + 1 : -1 };
				for (int n : next) {
					if (n >= 0 && n < 16 && !fixed[n]) {
						int[] moved = state.clone();
						moved[0] = n;
						for (int k = 1; k < moved.length; k++) {
							moved[k] = state[k] == n ? blank : state[k];
						}
						if (!previous.containsKey(key(moved))) {
							previous.put(key(moved), key(state));
							queue.add(moved);
						}
					}
				}
			}
			if (goal == null) {
				return null;
			}
			LinkedList<Integer> path = new LinkedList<Integer>();
			for (int k = key(goal); previous.get(k) != -1; k = previous.get(k)) {
				path.addFirst(k & 15);
			}
			for (int cell : path) {
				int blank = 0;
				while (board[blank] != 15) {
					blank++;
				}
				board[blank] = board[cell];
				board[cell] = 15;
			}
			taps.addAll(path);
			for (int piece : group) {
				fixed[piece] = true;
			}
		}
		return taps;
	}

	private static int key(int[] state) {
		int key = 0;
		for (int k = state.length - 1; k >= 0; k--) {
			key = key * 16 + state[k];
		}
		return key;
	}
}
