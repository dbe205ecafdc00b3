/*
 * Runs a memory matching game on a grid of image pieces built once the container has been laid
 * out. Pieces come in pairs of one face type. They are shuffled and shown face-up as a preview.
 * The start button turns them face-down, and the player opens two at a time. Matched pairs stay
 * open, and mismatches close after a short delay. The activity fields openedPiece, inGame,
 * previewing and showing carry this state between the click handlers, the timer task and the start
 * button.
 */
package com.wellario.modules.memogame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.wellario.seattleclouds.R;
import com.wellario.seattleclouds.SCActivity;
import com.wellario.util.DialogUtil;
import com.wellario.util.ImageUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SCMemoGame extends SCActivity {

	/**
	 * Side length in pixels of each square piece; the grid size, layout size and scaled bitmaps
	 * all derive from it.
	 */
	private int pieceSize = 75;
	private int maxC = 0;
	private int maxR = 0;

	/**
	 * Index into memoPieces of the one face-up piece awaiting its pair, or -1 when none waits.
	 */
	private int openedPiece = -1;

	/**
	 * Set before building, so later layout passes, which call createMemoPieces again, do not
	 * rebuild the grid.
	 */
	private boolean memoPiecesCreated = false;
	private boolean inGame = false;
	/**
	 * previewing marks that shuffled faces are on show before play; showing blocks taps during the
	 * two-second mismatch reveal.
	 */
	private boolean previewing = false;
	private boolean showing = false;

	/** Closes mismatched pairs; cancelled when the screen is destroyed. */
	private Timer timer = new Timer();

	private Bitmap hidden = null;

	private Button startButton = null;
	private RelativeLayout memoContainer = null;

	/**
	 * Entry 0 is the card back; entries from 1 on are face images.
	 */
	private ArrayList<String> resources = new ArrayList<String>();
	private ArrayList<MemoPiece> memoPieces = new ArrayList<MemoPiece>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo_game_view);

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			resources = extras.getStringArrayList("resources");
		}

		memoContainer = (RelativeLayout) findViewById(R.id.memo_game_container);
		// Fires on every layout pass; the grid is built here because the container's width and
		// height are only known after layout.
		memoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				createMemoPieces();
			}
		});

		startButton = (Button)findViewById(R.id.memo_game_start_button);
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(inGame) {
					restartGame();
				}
				else {
					startGame();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A pending close of a mismatched pair no longer fires once the screen is gone.
		timer.cancel();
		super.onDestroy();
	}

	private void createMemoPieces() {
		if(!memoPiecesCreated) {
			memoPiecesCreated = true;
			// Needs a back image plus at least two faces; otherwise only an alert appears and no
			// pieces exist.
			if(resources.size() < 3) {
				DialogUtil.showAlert(this, R.string.memo_game_info, R.string.memo_game_not_enough_resources);
			}
			else {
				hidden = ImageUtil.getScaledBitmapResource(resources.get(0), pieceSize, pieceSize, false);

				maxC = memoContainer.getWidth() / pieceSize;
				// maxC*(maxC+1) is a product of consecutive integers, so it is always even and
				// middle splits the pieces into equal halves. For example, width 300 gives 4
				// columns, 5 rows, 20 pieces and middle 10.
				maxR = maxC + 1;

				int middle = (maxR * maxC) / 2;
				int index = 0;
				int resIndex = 1;
				// These offsets centre the grid in the container.
				int py = (memoContainer.getHeight() - (maxR * pieceSize)) / 2;
				int startx = (memoContainer.getWidth() - (maxC * pieceSize)) / 2;
				int ix = startx;

				for(int row = 0; row < maxR; row++) {
					for(int col = 0; col < maxC; col++) {

						Bitmap res;

						MemoPiece mp;
						if(memoPieces.size() < middle) {
							res = ImageUtil.getScaledBitmapResource(resources.get(resIndex), pieceSize, pieceSize, false);
							mp = new MemoPiece(SCMemoGame.this);
							mp.setpBitmap(res);
							mp.setPieceType(resIndex);
							mp.setPosition(ix, py);
						}
						else {
							// Second half mirrors the first half so every piece has a pair
							MemoPiece original = memoPieces.get(index - middle);
							mp = new MemoPiece(SCMemoGame.this);
							mp.setpBitmap(original.getpBitmap());
							mp.setPieceType(original.getPieceType());
							mp.setPosition(ix, py);
						}

						mp.setIndex(index);

						mp.setOnClickListener(new View.OnClickListener() {
			    		    public void onClick(View v) {
			    		    	if(inGame && !showing) {
				    		    	MemoPiece mp = (MemoPiece)v;
				    		    	if(mp.isHidden() && !mp.isOpened()) {
				    		    		openPiece(mp.getIndex());
				    		    	}
				    		    	else if(!mp.isOpened()) {
				    		    		closePiece(mp.getIndex());
				    		    	}
			    		    	}
			    		    }
			    		});
						memoPieces.add(mp);
						memoContainer.addView(mp);

						// Cycles the faces: with 4 resources resIndex runs 1, 2, 3, then resets to
						// 0, and the increment below makes it 1 again, so the back image is never
						// a face.
						if(resIndex >= resources.size() - 1)
							resIndex = 0;
						ix += pieceSize;
						index++;
						resIndex++;
					}
					ix = startx;
					py += pieceSize;
				}
				// This first call shuffles and previews the faces; the start button then hides
				// them.
				startGame();
			}
		}
	}

	private void openPiece(final int index) {
		if(openedPiece == -1) {
			openedPiece = index;

			MemoPiece mp = memoPieces.get(index);
			// setpBitmap keeps the first bitmap it was given, so passing back the stored face
			// turns the piece face-up.
			mp.setpBitmap(mp.getpBitmap());
			mp.setHidden(false);
		}
		else {
			MemoPiece op = memoPieces.get(openedPiece);
			MemoPiece mp = memoPieces.get(index);
			mp.setpBitmap(mp.getpBitmap());
			mp.setHidden(false);

			// Pieces are matched by face type, not by bitmap.
			if(op.getPieceType() == mp.getPieceType()) {
				op.setOpened(true);
				mp.setOpened(true);
				openedPiece = -1;

				checkGameComplete();
			}
			else {
				// Taps are ignored until the timer closes both pieces on the UI thread.
				// closePiece(openedPiece) clears openedPiece to -1 before the second close.
				showing = true;
				TimerTask tt = new TimerTask() {
		            public void run() {
		            	runOnUiThread(new Runnable() {
		            		public void run() {
		            			closePiece(openedPiece);
								closePiece(index);
								showing = false;
		            		}
		            	});
		            }
		        };

				timer.schedule(tt, 2000);
			}
		}
	}
	
	private void checkGameComplete() {
		// Any unopened piece means the game is not finished.
		for(int i = 0; i < memoPieces.size(); i++) {
			MemoPiece mp = memoPieces.get(i);
			if(!mp.isOpened()) {
				return;
			}
		}
		inGame = false;
		previewing = false;
		showCongratulationsDialog();
	}
	
	private void showCongratulationsDialog() {
		DialogUtil.showAlert(SCMemoGame.this, R.string.memo_game_congrat_title, R.string.memo_game_congrat_message);
	}

	private void closePiece(int index) {
		if(openedPiece == index)
			openedPiece = -1;
		MemoPiece mp = memoPieces.get(index);
		mp.setpBitmap(hidden);
		mp.setHidden(true);
	}

	private void startGame() {
		// Second call of a round: turns every piece down, clears matches and begins play.
		if(previewing) {
			startButton.setText(R.string.memo_game_restart);
			for(int i = 0; i < memoPieces.size(); i++) {
				MemoPiece mp = memoPieces.get(i);
				mp.setpBitmap(hidden);
				mp.setHidden(true);
				mp.setOpened(false);
			}
			inGame = true;
		}
		else {
			startButton.setText(R.string.memo_game_start);
			// First call of a round: shuffles and leaves the faces showing as a preview.
			randomizeMemoPieces();
			previewing = true;
		}
	}

	/**
	 * Shows all faces, then startGame runs with previewing false, so the pieces are reshuffled and
	 * previewed again.
	 */
	private void restartGame() {
		inGame = false;
		previewing = false;
		// A face-up piece no longer waits for its pair; while a mismatch shows, its timer clears it.
		if(!showing)
			openedPiece = -1;
		for(int i = 0; i < memoPieces.size(); i++) {
			MemoPiece mp = memoPieces.get(i);
			mp.setpBitmap(mp.getpBitmap());
			mp.setHidden(false);
		}
		startGame();
	}

	private void randomizeMemoPieces() {
		int swap = 50;
		int pieces = memoPieces.size();
		// Only positions are swapped; list order and each index stay the same, so taps still map
		// to the right entry. Draws where from equals to are skipped, so fewer than 50 swaps may
		// happen.
		for(int i = 0; i < swap; i++) {
			int from = randomFromTo(0, pieces-1);
			int to = randomFromTo(0, pieces-1);
			if(from != to) {
				swapPieces(from, to);
			}
		}
	}

	private void swapPieces(int from, int to) {
		MemoPiece ivf = memoPieces.get(from);
		MemoPiece ivt = memoPieces.get(to);

		int fx = ivf.x;
		int fy = ivf.y;

		ivf.setPosition(ivt.x, ivt.y);
		ivt.setPosition(fx, fy);
	}

	private int randomFromTo(int from, int to) {
		// Inclusive range: Math.random() lies in [0,1), so for 0..19 the product stays below 20
		// and truncates to 0..19.
		return (int)(Math.random()*(to-from+1))+from;
	}

	/**
	 * A grid cell view holding its face bitmap, a type for matching, its list index and its layout
	 * position.
	 */
	private class MemoPiece extends ImageView {

		/**
		 * hidden is true while the back shows; opened becomes true once the piece is matched.
		 */
		private boolean hidden = false;
		private boolean opened = false;
		private int pieceType = 0;
		private int index = 0;
	    private Bitmap pBitmap = null;

		int x = 0;
		int y = 0;

		public MemoPiece(Context context) {
	        super(context);
	    }

		public void setPosition(int x, int y) {
			this.x = x;
			this.y = y;
			// One pixel smaller than pieceSize, which leaves a gap between neighbouring pieces.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pieceSize -1, pieceSize -1);
			lp.leftMargin = x;
			lp.topMargin = y;
			setLayoutParams(lp);
		}

		public int getPieceType() {
			return pieceType;
		}

		public void setPieceType(int pieceType) {
			this.pieceType = pieceType;
		}

		public Bitmap getpBitmap() {
			return pBitmap;
		}

		// Only the first bitmap set is remembered as the piece's face
		public void setpBitmap(Bitmap aBitmap) {
			if(pBitmap == null)
				pBitmap = aBitmap;
			setImageBitmap(aBitmap);
		}

		public boolean isHidden() {
			return hidden;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public boolean isOpened() {
			return opened;
		}

		public void setOpened(boolean opened) {
			this.opened = opened;
		}
	}
}
