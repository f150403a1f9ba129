package com.ixrolio.connectfourplus.board;

import com.ixrolio.connectfourplus.ConnectFourGame;
import com.ixrolio.connectfourplus.GameRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The board's rules: BoardLogic.findWinner and GameBoard.checkWinner on the same
 * positions, GameBoard's drop and undo. Moves are written "cp": column c, player p.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

    private ConnectFourGame game;

    @Test
    public void winsInEachDirectionAtTheEdgesAndTies() {
        game = GameRunner.start().game;
        // 7 columns, 6 rows (row 5 is the bottom), four in a row
        expect(1, 4, 6, 7, "31 41 51 61"); // horizontal, right edge, last move at the end
        expect(1, 4, 6, 7, "31 41 61 51"); // last move inside the line
        expect(1, 4, 6, 7, "11 21 31 01"); // left edge
        expect(-1, 4, 6, 7, "01 11 21");
        expect(-1, 4, 6, 7, "01 11 22 31 21");
        expect(1, 4, 6, 7, "02 02 01 01 01 01"); // vertical up to the top row
        expect(2, 4, 6, 7, "62 62 62 62");
        expect(-1, 4, 6, 7, "02 01 01 01");
        expect(1, 4, 6, 7, "01 12 22 22 32 32 32 21 31 11"); // up-right from the bottom-left corner
        expect(1, 4, 6, 7, "52 51 42 42 41 32 32 32 31 61"); // down-right into the bottom-right corner
        // 5 columns, 4 rows: the diagonals that touch the top corners
        expect(1, 4, 4, 5, "02 02 02 12 12 11 22 21 31 01");
        expect(1, 4, 4, 5, "02 02 02 01 12 12 11 22 21 31");
        expect(1, 4, 4, 5, "42 42 42 32 32 22 11 21 31 41");
        // five in a row on 8 columns
        expect(-1, 5, 6, 8, "11 21 31 41");
        expect(1, 5, 6, 8, "11 21 31 41 51");
        // a full 4x4 board: rows from the bottom 1122, 2211, 1122, 2211
        expect(0, 4, 4, 4, "01 22 11 32 21 02 31 12 01 22 11 32 21 02 31 12");
        expect(-1, 4, 4, 4, "01 22 11 32 21 02 31 12 01 22 11 32 21 02 31");
    }

    @Test
    public void dropAndUndo() {
        game = GameRunner.start().game;
        GameBoard board = new GameBoard(game.assets, game.translator, game.viewport, 4, 4, 5);
        assertFalse(board.undoMove());
        for (int i = 0; i < 4; i++) {
            assertTrue(board.dropPiece(2, 1 + i % 2));
        }
        assertFalse(board.dropPiece(2, 1)); // full column
        assertEquals(4, board.moveHistory.size());
        assertArrayEquals(new int[] {2, 1, 2, 1}, board.grid[2]);

        board.dropPiece(0, 2);
        board.dropPiece(1, 1);
        board.dropPiece(3, 1);
        assertTrue(board.dropPiece(4, 1));
        assertEquals(1, board.checkWinner()); // bottom row: 2 1 1 1 1
        assertTrue(board.undoMove()); // takes back the last move only
        assertEquals(0, board.grid[4][3]);
        assertEquals(1, board.grid[3][3]);
        assertEquals(-1, board.checkWinner());
        assertTrue(board.undoMove());
        assertTrue(board.undoMove());
        assertTrue(board.undoMove());
        assertTrue(board.undoMove()); // the top of column 2
        assertArrayEquals(new int[] {0, 1, 2, 1}, board.grid[2]);
        assertTrue(board.dropPiece(2, 2));
        assertEquals(2, board.grid[2][0]);

        int[][] grid = board.copyGrid();
        BoardLogic.removeTopPiece(grid, 2);
        assertArrayEquals(new int[] {0, 1, 2, 1}, grid[2]);
        assertEquals(2, board.grid[2][0]); // a copy
        assertTrue(BoardLogic.dropPiece(grid, 2, 1));
        assertFalse(BoardLogic.dropPiece(grid, 2, 1));
        assertEquals(-1, BoardLogic.findWinner(grid, 4, 0)); // empty column
    }

    /** Plays the moves on a grid and on a GameBoard; both must give the expected result. */
    private void expect(int result, int winLength, int rows, int columns, String moves) {
        int[][] grid = new int[columns][rows];
        GameBoard board = new GameBoard(game.assets, game.translator, game.viewport, winLength, rows, columns);
        int column = -1;
        for (String move : moves.split(" ")) {
            column = move.charAt(0) - '0';
            int player = move.charAt(1) - '0';
            assertTrue(moves, BoardLogic.dropPiece(grid, column, player));
            assertTrue(moves, board.dropPiece(column, player));
        }
        assertEquals("findWinner " + moves, result, BoardLogic.findWinner(grid, winLength, column));
        assertEquals("checkWinner " + moves, result, board.checkWinner());
    }
}
