/*
 * Plays two-player games on one device by tapping the running game at world points that match the
 * board layout, then checks the board's grid, the saved score table and which screen shows.
 * startTwoPlayerGame walks from the main menu through the options screen and returns the board's
 * grid. tapColumn and cell rely on rows and cols matching the game's board. drag and pinch send
 * raw Android touch events and run a frame after each one, so the game handles them one at a time.
 */
package com.ixrolio.connectfourplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Rectangle;
import com.ixrolio.connectfourplus.screens.GameOptionsScreen;
import com.ixrolio.connectfourplus.screens.TwoPlayerScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import static com.ixrolio.connectfourplus.GameRunner.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Two players on one device, from the main menu's two-player button. */
@RunWith(RobolectricTestRunner.class)
public class TwoPlayerTest {

    private GameRunner runner;
    /**
     * Must match the board size the game builds from preferences; the tie test changes both
     * together with the stored rows and cols.
     */
    private int rows = 6;
    private int cols = 7;

    @Test
    public void dropUndoPanZoomWinAndBackToOptions() {
        int[][] grid = startTwoPlayerGame();

        // The grid is indexed [column][row], with row rows-1 at the bottom: the first drop lands
        // in grid[3][5] and the second stacks on it in grid[3][4].
        tapColumn(3);
        tapColumn(3);
        assertEquals(1, grid[3][5]);
        assertEquals(2, grid[3][4]);
        tap(field(runner.screen(), "undoBounds"));
        assertEquals(0, grid[3][4]);
        tapColumn(4); // the undo gave the turn back to player two
        assertEquals(2, grid[4][5]);

        // Dragging moves the board two cells right: a tap on column 3's place hits column 1.
        drag(GameRunner.WIDTH / 2f, 2 * cell());
        tapColumn(3);
        assertEquals(1, grid[1][5]);
        tap(field(runner.screen(), "resetBounds"));
        // After the reset, column 3's place maps back to column 3, and player two's piece stacks
        // on player one's at grid[3][4].
        tapColumn(3);
        assertEquals(2, grid[3][4]);

        // Spreading two fingers zooms in (up to 3x): column 0's place then shows column 2.
        pinch(GameRunner.WIDTH / 2f, 100, 700);
        tapColumn(0);
        // The fingers spread from 100 to 700 apart, a 7x ratio held to 3x about the centre; column
        // 0's place, 3 cells left of centre, then falls 1 cell left on the board, which is column
        // 2.
        assertEquals(1, grid[2][5]);
        tap(field(runner.screen(), "resetBounds"));

        tapColumn(6);
        tapColumn(0); // player one: columns 0 to 3 on the bottom row
        assertEquals(1, grid[0][5]);
        // A fresh Settings reads the stored table, so this proves player one's win was saved in
        // row 0.
        assertArrayEquals(new int[] {0, 1, 0}, new Settings().scores[0]);
        tapColumn(5); // the game is over: nothing drops
        assertEquals(0, grid[5][5]);

        runner.back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(runner.game.bundle.get("returnToOptions"), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.until(() -> runner.screen() instanceof GameOptionsScreen);
        assertEquals(2, (int) field(runner.screen(), "mode"));
    }

    @Test
    public void fullBoardIsATieAndADoubleTapReturnsToTheMenu() {
        // Written before the game starts so that the board is built 4 by 4.
        RuntimeEnvironment.getApplication().getSharedPreferences("connectfourplus", Context.MODE_PRIVATE)
                .edit().putInt("rows", 4).putInt("cols", 4).commit();
        rows = 4;
        cols = 4;
        int[][] grid = startTwoPlayerGame();
        // Rows from the bottom: 1122, 2211, 1122, 2211; no four anywhere.
        for (int column : new int[] {0, 2, 1, 3, 2, 0, 3, 1, 0, 2, 1, 3, 2, 0, 3, 1}) {
            tapColumn(column);
        }
        assertArrayEquals(new int[] {2, 1, 2, 1}, grid[0]);
        // gameState reads 2 once the sixteenth piece fills the board.
        assertEquals(2, (int) field(runner.screen(), "gameState"));
        // A tie is no player's win: it goes to the row's hidden column 0.
        assertArrayEquals(new int[] {1, 0, 0}, new Settings().scores[0]);

        // Two taps after the game has ended return to the main menu.
        tapColumn(0);
        tapColumn(0);
        assertSame(runner.game.mainMenu, runner.screen());
    }

    private int[][] startTwoPlayerGame() {
        runner = GameRunner.start();
        tap(field(runner.game.mainMenu, "humanBounds"));
        runner.until(() -> runner.screen() instanceof GameOptionsScreen);
        tap(field(runner.screen(), "startBounds"));
        runner.until(() -> runner.screen() instanceof TwoPlayerScreen);
        // Later assertions read this array after more taps, so they rely on the board updating it
        // in place.
        return ((com.ixrolio.connectfourplus.board.GameBoard) field(runner.screen(), "board")).grid;
    }

    private float cell() {
        return Math.min(runner.game.viewport.viewportHeight / rows, runner.game.viewport.viewportWidth / cols);
    }

    private void tapColumn(int column) {
        // The board is centred on x = 0: with 7 columns, column 3 is tapped at 0 and column 0 at
        // -3 cells; y = 0 is the vertical middle.
        runner.tapWorld(cell() * (column + 0.5f - cols / 2f), 0);
    }

    private void tap(Rectangle bounds) {
        runner.tapWorld(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }

    /** Drags one finger right by dx pixels from (x, middle). */
    private void drag(float x, float dx) {
        float y = GameRunner.HEIGHT / 2f;
        runner.touch(MotionEvent.ACTION_DOWN, x, y);
        runner.frame();
        runner.touch(MotionEvent.ACTION_MOVE, x + dx, y);
        runner.frame();
        runner.touch(MotionEvent.ACTION_UP, x + dx, y);
        runner.frame();
    }

    /** Two fingers around x, from distance apart to spread apart, then lifted. */
    private void pinch(float x, float distance, float spread) {
        float y = GameRunner.HEIGHT / 2f;
        long down = SystemClock.uptimeMillis();
        twoFingers(down, MotionEvent.ACTION_DOWN, 1, x - distance / 2, x + distance / 2, y);
        // The second finger goes down as pointer index 1, packed into the action above
        // ACTION_POINTER_INDEX_SHIFT, and later lifts the same way before the first finger's
        // ACTION_UP.
        twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                x - distance / 2, x + distance / 2, y);
        twoFingers(down, MotionEvent.ACTION_MOVE, 2, x - spread / 2, x + spread / 2, y);
        twoFingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                x - spread / 2, x + spread / 2, y);
        twoFingers(down, MotionEvent.ACTION_UP, 1, x - spread / 2, x + spread / 2, y);
    }

    private void twoFingers(long down, int action, int count, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
        }
        // x and y precision are 1, and meta state, buttons, device, edge flags, source and flags
        // are 0; the event is recycled once the view has handled it.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        runner.graphics.getView().dispatchTouchEvent(event);
        event.recycle();
        runner.frame();
    }

}
