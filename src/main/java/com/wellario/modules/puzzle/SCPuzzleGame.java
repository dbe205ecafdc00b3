/*
 * Runs a sliding-tile puzzle that cuts a square scaled image into a grid of pieces inside a
 * RelativeLayout, hides the last piece as the blank, and shuffles the rest. Each piece stores a
 * fixed home slot (index) and a current slot (rindex), and its on-screen margins always follow its
 * current slot. Setup waits for the first layout pass, because the grid size depends on the
 * container width. Randomize must run before the game starts. After that, taps slide pieces next
 * to the blank, preview toggles a solved view, and a completion check ends the game.
 */
package com.wellario.modules.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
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

public class SCPuzzleGame extends SCActivity {

    private Bitmap puzzleImage = null;
    /**
     * Pieces are added in home-slot order, so a piece's position in this list equals its index.
     * getPosition's result is used as a list position on the strength of this.
     */
    private ArrayList<PuzzlePiece> puzzlePieces = new ArrayList<PuzzlePiece>();
    private String imageName = "";
    /**
     * Grid side length in pieces. For example, a 1080 px wide container gives a pieceSize of 270
     * and a max of 4.
     */
    private int max = 0;
    /**
     * Total piece count (max * max). The piece with index puzzles - 1 serves as the blank.
     */
    private int puzzles = 0;
    private int pieceSize = 100;
    /**
     * Set after the first attempt even when the image fails to load, so later layout passes never
     * rebuild the grid.
     */
    private boolean puzzlePiecesCreated = false;
    private boolean previewing = false;
    private RelativeLayout puzzleContainer;
    private boolean inGame = false;
    private Button previewButton;
    private Button randomizeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.puzzle_view);

        puzzleContainer = (RelativeLayout) findViewById(R.id.puzzle_container);

        // Global layout fires on every layout pass. The container width is only known once layout
        // has run, so piece creation is deferred to here and guarded by a flag.
        puzzleContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                createPuzzlePiecesIfNeeded();
            }

        });

        previewButton = (Button) findViewById(R.id.puzzle_preview_button);
        randomizeButton = (Button) findViewById(R.id.puzzle_randomize_button);

        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewPuzzle();
            }
        });

        randomizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomizePuzzle();
            }
        });

        // Preview stays disabled until a shuffle has put a game in progress.
        previewButton.setEnabled(false);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageName = extras.getString("imageName");
        }
    }

    protected void randomizePuzzle() {
        if (puzzlePieces.size() == 0)
            return;

        // restore
        if (inGame) {
            // A game is already running, so every piece is moved back to its home slot and rindex
            // is reset to index before the new shuffle.
            previewing = false;
            previewButton.setText(R.string.puzzle_preview);

            int pcheight = this.puzzleContainer.getHeight();
            int startx = (this.puzzleContainer.getWidth() - (max * pieceSize)) / 2;
            int ix = startx;
            int py = (pcheight - (max * pieceSize)) / 2;
            int index = 0;
            for (int row = 0; row < max; row++) {
                for (int col = 0; col < max; col++) {
                    PuzzlePiece imageView = puzzlePieces.get(index);
                    imageView.setPieceIndex(index, index);
                    imageView.setPosition(ix, py);
                    ix += pieceSize;
                    index++;
                }
                ix = startx;
                py += pieceSize;
            }
        }

        // Hides the blank. Its home slot is the last one, so it starts in the bottom-right corner.
        puzzlePieces.get(puzzles - 1).setVisibility(View.INVISIBLE);

        int from = 0, to = 0, swaps = 0;

        // Fifty random draws, each an inclusive slot number. Pairs that are equal or that touch
        // the blank's last slot are skipped, so fewer than 50 swaps may happen.
        for (int i = 0; i < 50; i++) {
            from = randomFromTo(0, puzzles - 1);
            to = randomFromTo(0, puzzles - 1);
            if (from == to)
                continue;

            if (from < puzzles - 1 && to < puzzles - 1) {
                swapPieces(from, to);
                swaps++;
            }
        }
        // With the blank left in its corner, only an even number of swaps can be slid back.
        if (swaps % 2 == 1)
            swapPieces(0, 1);

        // Tiles become tappable from here on, and preview is enabled.
        inGame = true;
        previewButton.setEnabled(true);
    }

    /**
     * Toggles between showing every piece at its home slot and restoring the shuffled layout. No
     * rindex changes either way.
     */
    protected void previewPuzzle() {

        if (previewing) {

            // While previewing, each piece sits at its home slot, so entry k of this list holds
            // the coordinates of slot k.
            ArrayList<Point> positions = new ArrayList<Point>();

            for (int i = 0; i < puzzlePieces.size(); i++) {
                PuzzlePiece pp = puzzlePieces.get(i);
                positions.add(new Point(pp.x, pp.y));
            }

            for (int i = 0; i < puzzlePieces.size(); i++) {
                PuzzlePiece pp = puzzlePieces.get(i);
                // Sends the piece back to the coordinates of its current slot.
                Point point = positions.get(pp.getRindex());
                pp.setPosition(point.x, point.y);
            }

            puzzlePieces.get(puzzles - 1).setVisibility(View.INVISIBLE);

            previewButton.setText(R.string.puzzle_preview);

        } else {
            // Moves each piece to its home coordinates without touching rindex, and shows the
            // blank so the whole picture is visible.
            int pcheight = this.puzzleContainer.getHeight();
            int startx = (this.puzzleContainer.getWidth() - (max * pieceSize)) / 2;
            int ix = startx;
            int py = (pcheight - (max * pieceSize)) / 2;
            int index = 0;
            for (int row = 0; row < max; row++) {
                for (int col = 0; col < max; col++) {
                    PuzzlePiece imageView = puzzlePieces.get(index);

                    imageView.setPosition(ix, py);

                    ix += pieceSize;
                    index++;
                }
                ix = startx;
                py += pieceSize;
            }

            puzzlePieces.get(puzzles - 1).setVisibility(View.VISIBLE);

            previewButton.setText(R.string.puzzle_continue);
        }

        previewing = !previewing;

    }

    protected void createPuzzlePiecesIfNeeded() {
        if (!puzzlePiecesCreated) {

            // The grid is fixed at 4 columns. The image is scaled to a width-by-width square so
            // that every tile can be cropped from it.
            pieceSize = puzzleContainer.getWidth() / 4;
            puzzleImage = ImageUtil.getScaledBitmapResource(imageName, puzzleContainer.getWidth(), puzzleContainer.getWidth(), true);

            if (puzzleImage != null) {
                createPuzzlePieces();
            }

            puzzlePiecesCreated = true;
        }
    }

    private void createPuzzlePieces() {
        // This is usually 4. When the width does not divide evenly, the remainder becomes the
        // horizontal offset startx.
        max = this.puzzleContainer.getWidth() / pieceSize;
        puzzles = max * max;

        int pcheight = this.puzzleContainer.getHeight();
        int startx = (this.puzzleContainer.getWidth() - (max * pieceSize)) / 2;
        int ix = startx;
        // iy walks the source bitmap, while py walks the screen. py starts lower so the grid is
        // centred vertically in the container.
        int iy = 0;
        int py = (pcheight - (max * pieceSize)) / 2;
        int index = 0;
        for (int row = 0; row < max; row++) {
            for (int col = 0; col < max; col++) {
                PuzzlePiece imageView = new PuzzlePiece(this);
                imageView.setPieceIndex(index, index);
                // Crops the tile from the scaled image at the matching grid cell.
                imageView.setImageBitmap(Bitmap.createBitmap(puzzleImage, ix, iy, pieceSize, pieceSize));
                this.puzzleContainer.addView(imageView);
                imageView.setPosition(ix, py);
                puzzlePieces.add(imageView);
                ix += pieceSize;

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Taps are ignored before a shuffle, after completion, and while
                        // previewing.
                        if (inGame) {
                            if (!previewing) {
                                PuzzlePiece pp = (PuzzlePiece) v;
                                movePiece(pp.getRindex());
                            }
                        }
                    }
                });

                index++;
            }
            ix = startx;
            iy += pieceSize;
            py += pieceSize;
        }
    }

    /**
     * Returns the index (which is also the list position) of the piece currently in slot rindex,
     * or -1 if no piece is there.
     */
    private int getPosition(int rindex) {
        for (int i = 0; i < puzzlePieces.size(); i++) {
            PuzzlePiece pp = puzzlePieces.get(i);
            if (pp.getRindex() == rindex)
                return pp.getIndex();
        }
        return -1;
    }

    /**
     * Returns the current slot of the piece whose home is index, or -1.
     */
    private int getRPosition(int index) {
        for (int i = 0; i < puzzlePieces.size(); i++) {
            PuzzlePiece pp = puzzlePieces.get(i);
            if (pp.getIndex() == index)
                return pp.getRindex();
        }
        return -1;
    }

    /**
     * The blank's current slot, found by the blank's fixed index.
     */
    private int getBlankPosition() {
        return getRPosition(puzzles - 1);
    }

    private void movePiece(int rindex) {
        int left = rindex - 1;
        int right = rindex + 1;
        int top = rindex - max;
        int bottom = rindex + max;

        int blankPosition = getBlankPosition();

        // Column checks stop wrap-around between rows. With max 4, a piece in slot 4 is not
        // treated as next to a blank in slot 3, and a piece in slot 3 is not treated as next to
        // slot 4. Top and bottom values outside the grid can never match the blank's slot.
        if ((left == blankPosition && rindex % max != 0) || (right == blankPosition && right % max != 0) || top == blankPosition || bottom == blankPosition) {
            swapPieces(rindex, blankPosition);
        }

        // Runs after every tap, even when nothing moved.
        checkForGameComplete();
    }

    private void swapPieces(int from, int to) {
        swapPieces(from, to, true);
    }

    /**
     * With realSwap, from and to are slots: they are mapped to the pieces in them, and those
     * pieces exchange rindex. Otherwise the two values are list positions and only the coordinates
     * are exchanged.
     */
    private void swapPieces(int from, int to, boolean realSwap) {

        int rFrom = from;
        int rTo = to;

        if (realSwap) {
            rFrom = getPosition(from);
            rTo = getPosition(to);
        }

        PuzzlePiece ivf = puzzlePieces.get(rFrom);
        PuzzlePiece ivt = puzzlePieces.get(rTo);

        if (realSwap) {
            int frindex = ivf.getRindex();
            int trindex = ivt.getRindex();
            ivt.setRindex(frindex);
            ivf.setRindex(trindex);
        }

        // The coordinates are copied first, because ivf's are overwritten before ivt takes them.
        int fx = ivf.x;
        int fy = ivf.y;

        ivf.setPosition(ivt.x, ivt.y);
        ivt.setPosition(fx, fy);
    }

    /**
     * The puzzle is solved only when every piece is back in its home slot. Randomize stays enabled
     * so a new game can start.
     */
    private void checkForGameComplete() {
        boolean completed = true;
        for (int i = 0; i < puzzlePieces.size(); i++) {
            PuzzlePiece pp = puzzlePieces.get(i);
            if (pp.getIndex() != pp.getRindex())
                completed = false;
        }
        if (completed) {
            inGame = false;
            previewing = false;
            puzzlePieces.get(puzzles - 1).setVisibility(View.VISIBLE);
            previewButton.setEnabled(false);

            showCongratDialog();
        }
    }

    private void showCongratDialog() {
        DialogUtil.showAlert(this, R.string.puzzle_congrat_title, R.string.puzzle_congrat_message);
    }

    /**
     * Generate random number between a given range: from .. to
     */
    private int randomFromTo(int from, int to) {
        // Math.random is in [0, 1), so the result covers both ends. For example, 0..15 gives
        // floor(r * 16), which is 0 through 15.
        return (int) (Math.random() * (to - from + 1)) + from;
    }

    /**
     * index is the home slot and is fixed after setup. rindex is the current slot. x and y mirror
     * the layout margins and are read back when pieces swap or are previewed.
     */
    private class PuzzlePiece extends ImageView {
        private int index = 0;
        private int rindex = 0;
        public int x = 0;
        public int y = 0;


        public PuzzlePiece(Context context) {
            super(context);
        }

        public void setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            // One pixel smaller than the slot, which leaves a visible gap between neighbouring
            // tiles.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pieceSize - 1, pieceSize - 1);
            lp.leftMargin = x;
            lp.topMargin = y;
            this.setLayoutParams(lp);
        }

        public void setPieceIndex(int index, int rindex) {
            setIndex(index);
            setRindex(rindex);
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getRindex() {
            return rindex;
        }

        public void setRindex(int rindex) {
            this.rindex = rindex;
        }
    }

}
