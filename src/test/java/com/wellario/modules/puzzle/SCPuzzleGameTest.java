/*
 * Plays the 15-piece sliding puzzle activity: it reads the board from the piece views' margins,
 * shuffles, taps, previews, and then solves every shuffle with a breadth-first solver until the
 * congratulation shows. Child views 0 to 15 are the pieces in solved order, child 15 being the
 * blank. The first test stores piece 0's margins from the solved start in left and top, which
 * board() needs to turn later margins into cells, so board and tap work only after that.
 */
package com.wellario.modules.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import android.widget.RelativeLayout;

import com.wellario.modules.Pages;
import com.wellario.seattleclouds.R;

@RunWith(RobolectricTestRunner.class)
public class SCPuzzleGameTest {

	/**
	 * Arrays.toString of a solved board, where cell k holds piece k.
	 */
	private static final String SOLVED = "[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15]";
	private RelativeLayout grid;
	private int left, top;

	/** board[cell] = the piece shown in that cell (15 is the blank); the cells are 80 px wide. */
	private int[] board() {
		int[] board = new int[16];
		for (int piece = 0; piece < 16; piece++) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) grid.getChildAt(piece).getLayoutParams();
			// Offsets from the origin divided by the 80 px cell give row and column: 160 down and
			// 80 across gives cell 2 * 4 + 1 = 9.
			board[(lp.topMargin - top) / 80 * 4 + (lp.leftMargin - left) / 80] = piece;
		}
		return board;
	}

	/**
	 * Taps whatever piece is in the cell now, not the piece with that number.
	 */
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
		// Read before the shuffle, when piece 0 sits in cell 0, so its margins mark the board's
		// origin.
		left = ((RelativeLayout.LayoutParams) grid.getChildAt(0).getLayoutParams()).leftMargin;
		top = ((RelativeLayout.LayoutParams) grid.getChildAt(0).getLayoutParams()).topMargin;
		assertEquals(SOLVED, Arrays.toString(board()));

		game.findViewById(R.id.puzzle_randomize_button).performClick();
		// The shuffle hides the blank and keeps it in the last cell.
		assertEquals(View.INVISIBLE, grid.getChildAt(15).getVisibility());
		assertEquals(15, board()[15]);
		assertNotEquals(SOLVED, Arrays.toString(board()));

		int piece = board()[14];
		// Cell 0 is not next to the blank in cell 15, so nothing moves.
		tap(0);
		assertEquals(15, board()[15]);
		// Cell 14 is next to the blank, so its piece slides into cell 15 and the blank takes cell
		// 14.
		tap(14);
		assertEquals(piece, board()[15]);
		assertEquals(15, board()[14]);

		String shuffled = Arrays.toString(board());
		// Preview shows the solved picture with the blank visible; the second click restores the
		// shuffled layout.
		preview.performClick();
		assertEquals(SOLVED, Arrays.toString(board()));
		assertEquals(View.VISIBLE, grid.getChildAt(15).getVisibility());
		assertEquals("Continue", preview.getText().toString());
		preview.performClick();
		assertEquals(shuffled, Arrays.toString(board()));
		assertEquals(View.INVISIBLE, grid.getChildAt(15).getVisibility());

		// every shuffle can be solved
		for (int i = 0; i < 10; i++) {
			game.findViewById(R.id.puzzle_randomize_button).performClick();
			assertNotNull(solve(board()));
		}
		List<Integer> taps = solve(board());
		for (int cell : taps) {
			// No dialog may appear before the last tap.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			tap(cell);
		}
		assertEquals(SOLVED, Arrays.toString(board()));
		assertEquals(View.VISIBLE, grid.getChildAt(15).getVisibility());
		assertEquals(game.getString(R.string.puzzle_congrat_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** The cells to tap to solve the board (or null): each group placed by a breadth-first search of the blank's moves. */
	private static List<Integer> solve(int[] board) {
		List<Integer> taps = new ArrayList<Integer>();
		boolean[] fixed = new boolean[16];
		// Each group is the blank followed by the pieces to put in their home cells: rows 0 and 1
		// one piece at a time, with the last two of each row together, then the left columns of
		// rows 2 and 3 in pairs, then the last 2 by 2 corner.
		int[][] groups = { { 15, 0 }, { 15, 1 }, { 15, 2, 3 }, { 15, 4 }, { 15, 5 }, { 15, 6, 7 }, { 15, 8, 12 }, { 15, 9, 13 }, { 15, 10, 11, 14 } };
		for (int[] group : groups) {
			int[] state = new int[group.length]; // the cells of the blank and of the group's pieces
			for (int cell = 0; cell < 16; cell++) {
				for (int k = 0; k < group.length; k++) {
					// state[k] becomes the cell holding piece group[k]; for { 15, 0 } that is the
					// blank's cell and piece 0's cell.
					state[k] = board[cell] == group[k] ? cell : state[k];
				}
			}
			Map<String, int[]> previous = new HashMap<String, int[]>();
			ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
			// previous maps each seen state to its parent; the start maps to null, which ends the
			// walk back.
			previous.put(Arrays.toString(state), null);
			int from = state[0];
			// The goal is reached when each group piece sits in the cell of its own number.
			while (!Arrays.equals(Arrays.copyOfRange(state, 1, state.length), Arrays.copyOfRange(group, 1, group.length))) {
				int blank = state[0];
				// Up, down, left and right of the blank; -1 marks a move off the left or right
				// edge, and the range check drops it. Blank at cell 4 gives 0, 8, -1 and 5.
				for (int n : new int[] { blank - 4, blank + 4, blank % 4 > 0 ? blank - 1 : -1, blank % 4 < 3 ? blank + 1 : -1 }) {
					int[] next = state.clone();
					for (int k = 0; k < next.length; k++) {
						// The blank moves to n, and a group piece in n, if any, moves to the
						// blank's old cell.
						next[k] = k == 0 ? n : state[k] == n ? blank : state[k];
					}
					// Cells of pieces already placed are never entered, so earlier groups stay
					// solved.
					if (n >= 0 && n < 16 && !fixed[n] && !previous.containsKey(Arrays.toString(next))) {
						previous.put(Arrays.toString(next), state);
						queue.add(next);
					}
				}
				// An empty queue means the goal can't be reached without moving placed pieces, and
				// the solver gives up with null.
				if (queue.isEmpty()) {
					return null;
				}
				state = queue.poll();
			}
			List<Integer> path = new ArrayList<Integer>();
			// Walks back from the goal, putting each blank cell first; the start state has no
			// parent, so it adds no tap.
			for (int[] s = state; previous.get(Arrays.toString(s)) != null; s = previous.get(Arrays.toString(s))) {
				path.add(0, s[0]);
			}
			// Replays the taps on the caller's array so the next group's search starts from the
			// new layout.
			for (int cell : path) {
				board[from] = board[cell];
				board[cell] = 15;
				from = cell;
			}
			taps.addAll(path);
			for (int k = 1; k < group.length; k++) {
				fixed[group[k]] = true;
			}
		}
		return taps;
	}
}
