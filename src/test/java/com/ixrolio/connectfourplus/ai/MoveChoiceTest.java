/*
 * Exercises the CPU's move sources directly, with a started game supplying assets, translator and
 * viewport for the boards. The opening-book test advances MoveTree along columns and checks its
 * picks, the children of its current node, and when it finishes. The other test builds boards from
 * column-player pairs and checks that MoveChooser takes a win before a block and a block before
 * any search. It also checks that MoveSearch finds the same moves and that rollouts vary.
 */
package com.ixrolio.connectfourplus.ai;

import com.ixrolio.connectfourplus.ConnectFourGame;
import com.ixrolio.connectfourplus.GameRunner;
import com.ixrolio.connectfourplus.board.GameBoard;
import com.ixrolio.connectfourplus.board.Move;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The CPU's rules: the opening books, the chooser's win and block, the search. */
@RunWith(RobolectricTestRunner.class)
public class MoveChoiceTest {

    @Test
    public void openingBooksLoadAndFollowTheGame() throws ReflectiveOperationException {
        GameRunner.start();
        StringBuilder log = new StringBuilder();
        MoveTree perfect = new MoveTree(log, 0); // 3|3|3
        assertEquals(3, perfect.pickMove());
        // Advancing follows both players' moves along the book; after a third 3 the perfect line
        // ends, so the tree reports finished and writes that to the log.
        perfect.advance(3);
        perfect.advance(3);
        assertEquals(3, perfect.pickMove());
        assertFalse(perfect.finished);
        perfect.advance(3);
        assertTrue(perfect.finished);
        assertTrue(log.toString().contains("Reached end of perfect tree"));

        MoveTree deviated = new MoveTree(log, 0);
        // A column with no child in the book ends it at once.
        deviated.advance(5);
        assertTrue(deviated.finished);

        // p1: 3|0123456|3|3|3|3|3|3|3 plus the lines 33332 and 33334
        MoveTree first = new MoveTree(log, 1);
        first.advance(3);
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6), children(first));
        // After the reply 6, the book holds only 3.
        first.advance(6);
        assertEquals(List.of(3), children(first));
        first = new MoveTree(log, 1);
        for (int i = 0; i < 4; i++) {
            first.advance(3);
        }
        assertEquals(List.of(2, 4), children(first)); // the shared start is not repeated
        first.advance(4);
        assertTrue(first.finished);

        // p2: 0123456|3|3|3|3|3|3|3 plus 3332 and 3334
        MoveTree second = new MoveTree(log, 2);
        second.advance(0);
        assertEquals(3, second.pickMove());
        second = new MoveTree(log, 2);
        second.advance(3);
        second.advance(3);
        second.advance(3);
        assertEquals(List.of(2, 4), children(second));
    }

    @Test
    public void chooserAndSearchTakeAWinAndBlockALoss() {
        ConnectFourGame game = GameRunner.start().game;
        // The CPU is 2. Player 1 has three in column 6; the CPU has three on the bottom row.
        GameBoard board = board(game, "61 02 61 12 61 22");
        assertEquals(3, chooser(game, board).chooseMove()); // its own win first
        // 300 iterations are enough for the search to find the immediate win as well.
        assertEquals(3, search(board, 2, 1, 300));

        board = board(game, "61 02 61 12 61");
        MoveChooser blocking = chooser(game, board);
        // Cancelling before choosing shows the block is found without any search: player one
        // threatens column 6 and the CPU has no win yet.
        blocking.cancelled = true;
        assertEquals(6, blocking.chooseMove()); // the block comes before any search
        assertEquals(6, search(board, 2, 1, 20000));

        MoveChooser cancelled = chooser(game, board(game, "31"));
        cancelled.cancelled = true; // as stopCpu() leaves it
        // With no win or block to take, a cancelled chooser returns -1 instead of a column.
        assertEquals(-1, cancelled.chooseMove());

        // playouts from one position within the same millisecond play different games
        GameBoard empty = new GameBoard(game.assets, game.translator, game.viewport, 4, 6, 7);
        SearchNode root = new SearchNode(-1, -1, empty, 2, -1, null);
        root.loadState(empty.copyGrid());
        Set<String> games = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            ArrayList<Move> moves = new ArrayList<>();
            // Each playout's moves are joined into a column string and collected in a set; more
            // than 100 distinct strings out of 200 are required.
            Rollout.playout(empty.copyGrid(), 4, root, 1, moves, moves);
            StringBuilder columns = new StringBuilder();
            moves.forEach(move -> columns.append(move.column));
            games.add(columns.toString());
        }
        assertTrue(games.size() > 100);
    }

    private static MoveChooser chooser(ConnectFourGame game, GameBoard board) {
        return new MoveChooser(game.androidHandler, board, 1, 1, 2);
    }

    private static int search(GameBoard board, int player, int opponent, int iterations) {
        // Runs a fixed number of iterations and then reads the chosen column; the block case above
        // is given far more iterations than the win.
        MoveSearch search = new MoveSearch(board, new StringBuilder(), player, opponent);
        for (int i = 0; i < iterations; i++) {
            search.iterate();
        }
        return search.bestMove();
    }

    private static GameBoard board(ConnectFourGame game, String moves) {
        GameBoard board = new GameBoard(game.assets, game.translator, game.viewport, 4, 6, 7);
        for (String move : moves.split(" ")) {
            // Tokens are two single digits, column then player: "61" drops player one into column
            // 6, so only columns and players 0 to 9 can be written.
            board.dropPiece(move.charAt(0) - '0', move.charAt(1) - '0');
        }
        return board;
    }

    private static List<Integer> children(MoveTree tree) throws ReflectiveOperationException {
        // current is private, so it is read by reflection; the columns come out in the node's
        // stored order, and List equality checks that order too.
        Field current = MoveTree.class.getDeclaredField("current");
        current.setAccessible(true);
        List<Integer> columns = new ArrayList<>();
        for (MoveNode child : ((MoveNode) current.get(tree)).children) {
            columns.add(child.column);
        }
        return columns;
    }
}
