/*
 * Plays whole games against the CPU through real taps under Robolectric. Each test stores a
 * difficulty and who moves first, taps from the main menu through the options screen to the CPU
 * screen, and reads the screen's private board and state by reflection. The first test lets the
 * CPU and a player who always takes the leftmost open column alternate until the game ends, then
 * checks the saved score row. The second test follows the opening book at difficulty 7, then
 * checks that stopping the activity holds a running search and destroying it ends that search.
 */
package com.ixrolio.connectfourplus;

import android.content.Context;

import com.badlogic.gdx.math.Rectangle;
import com.ixrolio.connectfourplus.board.BoardLogic;
import com.ixrolio.connectfourplus.board.GameBoard;
import com.ixrolio.connectfourplus.board.Move;
import com.ixrolio.connectfourplus.screens.CPUScreen;
import com.ixrolio.connectfourplus.screens.GameOptionsScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A game against the CPU, from the main menu's CPU button. */
@RunWith(RobolectricTestRunner.class)
public class CpuGameTest {

    /**
     * Both fields are set by startCpuGame, which each test must call before using them.
     */
    private GameRunner runner;
    private GameBoard board;

    @Test
    public void playerAndCpuAlternateUntilTheResultIsCountedAtItsDifficulty() {
        // With the CPU as player 1, it makes moves 0, 2, 4 and so on, so an odd history size means
        // it is the player's turn.
        startCpuGame(1, false); // the CPU (player 1) moves first
        while (true) {
            runner.until(() -> gameOver() || board.moveHistory.size() % 2 == 1);
            if (gameOver()) {
                break;
            }
            int before = board.moveHistory.size();
            int column = 0;
            // Row 0 is the top cell, so a stone there means the column is full; the scan has no
            // bound because a full board ends the game first.
            while (board.grid[column][0] != 0) {
                column++;
            }
            tapColumn(column);
            assertEquals(before + 1, board.moveHistory.size());
        }
        for (int i = 0; i < board.moveHistory.size(); i++) {
            Move move = board.moveHistory.get(i);
            // Move i belongs to player i % 2 + 1, since the CPU (player 1) opened.
            assertEquals("move " + i, i % 2 + 1, board.grid[move.column][move.row]);
        }
        int winner = BoardLogic.findWinner(board.grid, 4, board.moveHistory.peek().column);
        int[] expected = new int[3];
        // The human is player 2, so winner 2 sets index 0 (won), winner 1 sets index 1 (lost), and
        // 0, no winner, sets index 2 (tie).
        expected[winner == 0 ? 2 : winner == 2 ? 0 : 1] = 1; // won, lost, tie
        // A new Settings reads the stored preferences, so this checks the saved score row for
        // difficulty 1.
        assertEquals(Arrays.toString(expected), Arrays.toString(new Settings().scores[1]));
    }

    @Test
    public void booksAtSevenThenPausingHoldsTheCpuAndLeavingStopsIt() throws InterruptedException {
        startCpuGame(7, true);
        tapColumn(3);
        runner.until(() -> board.moveHistory.size() == 2);
        // On six rows the first stone in column 3 falls to row 5 and the CPU's reply stacks on it
        // at row 4.
        assertEquals(2, board.grid[3][4]); // perfect_moves: 3, 3
        tapColumn(3);
        runner.until(() -> board.moveHistory.size() == 4);
        int reply = board.moveHistory.peek().column;
        assertTrue("p2_extra_moves: 3332 or 3334, got " + reply, reply == 2 || reply == 4);
        String log = ShadowLog.getLogsForTag("com.ixrolio.connect4+").toString();
        assertTrue(log, log.contains("Perfect tree returned 3") && log.contains("Player tree returned " + reply));

        tapColumn(0); // out of the books: a 3 s search
        // Stopping pauses the activity; 3.5 s of frames outlasts the 3 s search, yet no sixth move
        // may appear while a MoveChooser frame is still on a thread's stack.
        runner.controller.stop();
        long end = System.currentTimeMillis() + 3500;
        while (System.currentTimeMillis() < end) {
            runner.frame();
            Thread.sleep(20);
        }
        assertEquals(5, board.moveHistory.size());
        assertTrue(cpuThinking());
        // Once the activity resumes, the held reply is played.
        runner.controller.restart().resume();
        runner.until(() -> board.moveHistory.size() == 6);

        tapColumn(6);
        runner.controller.stop().destroy();
        end = System.currentTimeMillis() + 2000;
        // After destroy, this waits up to 2 s for the search thread to leave MoveChooser.
        while (cpuThinking() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(cpuThinking());
        runner.frames(3);
        // Seven is the six earlier moves plus the player's last tap, so no CPU reply landed after
        // destroy.
        assertEquals(7, board.moveHistory.size());
    }

    private void startCpuGame(int difficulty, boolean playerFirst) {
        RuntimeEnvironment.getApplication().getSharedPreferences("connectfourplus", Context.MODE_PRIVATE).edit()
                .putInt("depth", difficulty).putBoolean("isPlayerFirst", playerFirst).commit();
        runner = GameRunner.start();
        tap(GameRunner.field(runner.game.mainMenu, "cpuBounds"));
        runner.until(() -> runner.screen() instanceof GameOptionsScreen);
        tap(GameRunner.field(runner.screen(), "startBounds"));
        runner.until(() -> runner.screen() instanceof CPUScreen);
        board = GameRunner.field(runner.screen(), "board");
    }

    private boolean gameOver() {
        return (int) GameRunner.field(runner.screen(), "gameState") != 0;
    }

    private static boolean cpuThinking() {
        // Checks every live thread's stack trace for a frame whose class name ends in
        // ".MoveChooser".
        return Thread.getAllStackTraces().values().stream().anyMatch(trace -> Arrays.stream(trace)
                .anyMatch(frame -> frame.getClassName().endsWith(".MoveChooser")));
    }

    private void tapColumn(int column) {
        // The cell size assumes the default 6 by 7 board; column 3 is centred on x = 0, so with a
        // 100-unit cell column 0 is tapped at x = -300.
        float cell = Math.min(runner.game.viewport.viewportHeight / 6, runner.game.viewport.viewportWidth / 7);
        runner.tapWorld(cell * (column - 3), 0);
    }

    private void tap(Rectangle bounds) {
        runner.tapWorld(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }
}
