/*
 * Tests the options screen of both modes through taps and Robolectric's shadow dialogs. Each box
 * opens a list dialog of allowed values; picking one stores it in preferences, and Start opens the
 * matching game screen with those sizes. The last test calls the screen's IntListener callback
 * directly with values just outside each range, expecting a notice dialog, and then with an
 * in-range value, expecting no new dialog and the setting taken.
 */
package com.ixrolio.connectfourplus;

import android.app.AlertDialog;

import com.ixrolio.connectfourplus.board.GameBoard;
import com.ixrolio.connectfourplus.callbacks.IntListener;
import com.ixrolio.connectfourplus.screens.CPUScreen;
import com.ixrolio.connectfourplus.screens.GameOptionsScreen;
import com.ixrolio.connectfourplus.screens.TwoPlayerScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static com.ixrolio.connectfourplus.MainMenuTest.dialog;
import static com.ixrolio.connectfourplus.GameRunner.field;
import static com.ixrolio.connectfourplus.MainMenuTest.prefs;
import static com.ixrolio.connectfourplus.MainMenuTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game options of both modes, up to the game screen; and their range checks. */
@RunWith(RobolectricTestRunner.class)
public class GameOptionsTest {

    @Before
    public void signedOut() {
        com.google.android.gms.auth.api.signin.internal.o.a(null).clear();
    }

    /** Taps a box and picks the item with the given text in the dialog it opens. */
    private static String[] choose(GameRunner runner, String bounds, String item) {
        // All item texts are returned so callers can check the offered range; an item that is not
        // listed gives index -1.
        tap(runner, bounds);
        AlertDialog dialog = dialog(runner);
        CharSequence[] items = shadowOf(dialog).getItems();
        String[] texts = Arrays.stream(items).map(CharSequence::toString).toArray(String[]::new);
        shadowOf(dialog).clickOnItem(Arrays.asList(texts).indexOf(item));
        // One frame lets the game act on the chosen item before the caller reads preferences.
        runner.frame();
        return texts;
    }

    private static String[] range(int from, int to) {
        // Both ends are included: range(4, 8) gives the five strings "4" to "8".
        String[] out = new String[to - from + 1];
        for (int i = from; i <= to; i++) {
            out[i - from] = String.valueOf(i);
        }
        return out;
    }

    private static void assertBoard(GameRunner runner, int inARow, int rows, int cols) {
        GameBoard board = (GameBoard) field(runner.screen(), "board");
        assertEquals(inARow, board.winLength);
        assertEquals(rows, board.rowCount);
        assertEquals(cols, board.columnCount);
    }

    @Test
    public void cpuOptionsAreSavedAndStartTheCpuGame() {
        GameRunner runner = GameRunner.start();
        tap(runner, "cpuBounds");
        assertTrue(runner.screen() instanceof GameOptionsScreen);
        // Opening the options first shows the help message dialog.
        assertEquals("Touch a box to change its value.", shadowOf(dialog(runner)).getMessage().toString());

        assertArrayEquals(range(4, 8), choose(runner, "numInARowBounds", "5"));
        assertArrayEquals(range(5, 16), choose(runner, "numRowsBounds", "9"));
        assertArrayEquals(range(5, 16), choose(runner, "numColsBounds", "10"));
        // Inside the options screen, cpuBounds is the difficulty box, which offers 1 to 9.
        assertArrayEquals(range(1, 9), choose(runner, "cpuBounds", "2"));
        // Tapping the who-first box flips the stored flag from its default true to false.
        tap(runner, "whoFirstBounds");
        assertEquals(5, prefs().getInt("numInARow", 0));
        assertEquals(9, prefs().getInt("rows", 0));
        assertEquals(10, prefs().getInt("cols", 0));
        assertEquals(2, prefs().getInt("depth", 0));
        assertEquals(false, prefs().getBoolean("isPlayerFirst", true));

        tap(runner, "startBounds");
        assertTrue(runner.screen() instanceof CPUScreen);
        assertBoard(runner, 5, 9, 10);
        assertEquals(2, (int) field(runner.screen(), "difficulty"));
        // The player does not move first, so the human is player 2.
        assertEquals(2, (int) field(runner.screen(), "humanPlayer"));
        ((CPUScreen) runner.screen()).stopCpu();
    }

    @Test
    public void twoPlayerOptionsRaiseTheBoardResetToDefaultsAndStart() {
        GameRunner runner = GameRunner.start();
        tap(runner, "humanBounds");
        assertTrue(runner.screen() instanceof GameOptionsScreen);
        // Choosing 8 in a row raises the stored rows and columns to 8, so the row list then starts
        // at 8.
        choose(runner, "numInARowBounds", "8");
        assertEquals(8, prefs().getInt("rows", 0));
        assertEquals(8, prefs().getInt("cols", 0));
        assertArrayEquals(range(8, 16), choose(runner, "numRowsBounds", "12"));
        runner.tapWorld(250, -20); // where mode 1 has the difficulty box
        runner.back();
        assertSame(runner.game.mainMenu, runner.screen());

        tap(runner, "humanBounds");
        // Defaults resets all five stored values, including depth and who moves first, which the
        // two-player mode does not show.
        tap(runner, "defaultsBounds");
        assertEquals(4, prefs().getInt("numInARow", 0));
        assertEquals(6, prefs().getInt("rows", 0));
        assertEquals(7, prefs().getInt("cols", 0));
        assertEquals(4, prefs().getInt("depth", 0));
        assertEquals(true, prefs().getBoolean("isPlayerFirst", false));
        tap(runner, "startBounds");
        assertTrue(runner.screen() instanceof TwoPlayerScreen);
        assertBoard(runner, 4, 6, 7);
    }

    /** A value outside the box's range only shows the notice; one inside is taken. */
    @Test
    public void outOfRangeValuesShowNotice() {
        GameRunner runner = GameRunner.start();
        tap(runner, "cpuBounds");
        IntListener options = (IntListener) runner.screen();
        Settings settings = runner.game.settings;
        // Each case lists a box, a value below its range, one above it, and one inside it. Rows
        // and columns get 7 as the low value because the first case already set 8 in a row, which
        // raises their minimum to 8.
        Object[][] cases = {
                {"numInARowBounds", 3, 9, 8}, {"numRowsBounds", 7, 17, 16},
                {"numColsBounds", 7, 17, 8}, {"cpuBounds", 0, 10, 9}};
        for (Object[] c : cases) {
            tap(runner, (String) c[0]);
            for (int i = 1; i <= 2; i++) {
                AlertDialog before = dialog(runner);
                options.onIndexSelected((Integer) c[i]);
                AlertDialog notice = dialog(runner);
                // Every rejected value must open its own notice, not reuse the dialog that was
                // already showing.
                assertNotSame(c[0] + " " + c[i], before, notice);
                assertEquals("That value is out of range.", shadowOf(notice).getMessage().toString());
            }
            options.onIndexSelected((Integer) c[3]);
            AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
            // The in-range value must open no further dialog.
            assertSame(c[0] + " " + c[3], none, dialog(runner));
        }
        // These are the in-range values from the cases: 8, 16, 8 and 9.
        assertEquals(8, settings.numInARow);
        assertEquals(16, settings.rows);
        assertEquals(8, settings.cols);
        assertEquals(9, settings.depth);
    }
}
