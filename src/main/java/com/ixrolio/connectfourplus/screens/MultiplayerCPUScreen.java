/*
 * Plays a match against a computer opponent on top of the shared multiplayer screen. Taps become
 * world coordinates and do one of three things: leave a finished game on a double tap, reset the
 * board view, or drop the local player's piece. Pinch and pan gestures zoom and scroll the board.
 * After a local move that doesn't end the game, the turn flips and a CPUMoveThread picks a reply
 * off the render thread and plays it through dropPiece. setLocalPlayer must run before any CPU
 * move, because the thread reads the SearchTask it builds.
 */
package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Vector3;
import com.ixrolio.connectfourplus.ai.MoveSearch;
import com.ixrolio.connectfourplus.ai.SearchTask;
import com.ixrolio.connectfourplus.board.BoardLogic;
import com.ixrolio.connectfourplus.ConnectFourGame;

import java.util.Iterator;
import java.util.Random;

public class MultiplayerCPUScreen extends MultiplayerScreen {

    /**
     * Rebuilt on each setLocalPlayer; each CPUMoveThread reads it once when it starts.
     */
    public SearchTask cpuSolver;

    public MultiplayerCPUScreen(ConnectFourGame game, String playerLabel,
                                String opponentLabel, String matchId) {
        super(game, playerLabel, opponentLabel, matchId);
    }

    @Override
    public final void show() {
        InputMultiplexer multiplexer = new InputMultiplexer();
        // The gesture detector is added first, so it sees input before this screen's own handlers,
        // and its true returns stop the multiplexer from passing those events on.
        multiplexer.addProcessor(new GestureDetector(new GestureDetector.GestureAdapter() {

            @Override
            public final boolean tap(float x, float y, int count, int button) {
                Vector3 v3 = new Vector3(x, y, 0);
                viewport.unproject(v3);

                if (gameState == 1 || gameState == 2 || gameState == 3) {
                    audio.playClick();

                    // a second tap within half a second leaves the finished game
                    if (lastTapTime + 500 > System
                            .currentTimeMillis()) {
                        leaveToMenu();
                    } else {
                        lastTapTime = System.currentTimeMillis();
                    }
                } else if (resetBounds.contains(v3.x, v3.y)) {
                    audio.playClick();
                    board.resetView();
                } else if (isMyTurn() && opponentJoined == true) {
                    // columnAt gives -1 outside the board. A piece is placed only if time remains
                    // and dropPiece accepts the column.
                    int col = board.columnAt(v3.x,v3.y);
                    if (col != -1 && turnTimer > 0 && board.dropPiece(col, localPlayer)) {
                        // Locking the turn stops tickTurnTimer from counting down while the move
                        // is handled.
                        turnLocked = true;
                        if (!checkGameOver()) {
                            // Turns alternate between player numbers 1 and 2, and the CPU thread
                            // is started only when the game goes on.
                            currentTurn = currentTurn == 1 ? 2 : 1;
                            new CPUMoveThread(System.currentTimeMillis()).start();
                        }
                    }
                }
                return true;
            }

            @Override
            public final boolean zoom(float x, float y) {
                // x and y are the start and current finger distances, so fingers spreading from
                // 200 to 300 give a zoom of 1.5. When isPinchDistance rejects x, beginPinch
                // records it before the zoom is applied.
                float position = y / x;
                if (board.isPinchDistance(x)) {
                    board.setZoom(position);
                } else {
                    board.beginPinch(x);
                    board.setZoom(position);
                }
                return true;
            }

            @Override
            public final boolean pan(float screenX, float screenY, float x, float y) {
                // The vertical delta is negated because screen y grows downward and world y grows
                // upward.
                board.pan(x, -y);
                return true;
            }

        }));

        multiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(multiplexer);

        moveSender.setBannerVisible(false);
        shapeRenderer.setColor(0, 0, 0, 0.4f);
        font.setColor(Color.WHITE);

        // The instructions event is logged only on first launch; the flag is cleared and flushed
        // so it doesn't repeat.
        if (settings.firstTime) {
            dialogs.logEvent(bundle.get("board_instructions"));
            settings.clearFirstTime().flush();
        }
    }

    @Override
    public final void tickTurnTimer() {
        // Counts down by one 60 Hz step per call, and only while it is the player's turn, no move
        // is being handled and the opponent is present.
        if (isMyTurn() && turnLocked == false && opponentJoined == true) {
            turnTimer -= 1f / 60f;
            if (turnTimer < 0) {
                // time is up: play a random valid column
                turnTimer = 0;
                // Draws random columns until dropPiece accepts one; for example, if column 3 is
                // full, another draw follows.
                Random random = new Random(System.currentTimeMillis());
                int col = random.nextInt(board.columnCount);
                while (!board.dropPiece(col, localPlayer)) {
                    col = random.nextInt(board.columnCount);
                }
                if (!checkGameOver()) {
                    currentTurn = currentTurn == 1 ? 2 : 1;
                    new CPUMoveThread(System.currentTimeMillis()).start();
                }
            }
        }
    }

    @Override
    public final void setLocalPlayer(boolean newPlayer) {
        super.setLocalPlayer(newPlayer);
        // Builds the solver from the current board and player numbers, so it must be rebuilt
        // whenever the local player changes.
        cpuSolver = new SearchTask(game.androidHandler, board,
                localPlayer, remotePlayer);
    }

    /**
     * Picks and plays the computer's move off the render thread; startTime is when the move was
     * requested and is used to pace the reply.
     */
    private class CPUMoveThread extends Thread {

        private long startTime;

        public CPUMoveThread(long time) {
            startTime = time;
        }

        @Override
        public void run() {
            // Kept in a local so the whole search uses one solver even if setLocalPlayer replaces
            // cpuSolver in the meantime.
            SearchTask solver = cpuSolver;
            long searchStart = System.currentTimeMillis();
            int col = -1;
            boolean decided = false;

            // take a winning move if there is one
            int[][] cells = solver.board.copyGrid();
            Iterator<Integer> moves = BoardLogic.openColumns(cells).iterator();
            while (moves.hasNext()) {
                col = moves.next().intValue();
                if (!BoardLogic.dropPiece(cells, col, solver.player)) {
                    continue;
                }
                if (BoardLogic.findWinner(cells, solver.board.winLength, col) > 0) {
                    solver.output.setStatusText("I win!\n");
                    decided = true;
                    break;
                }
                BoardLogic.removeTopPiece(cells, col);
            }

            if (!decided) {
                solver.debugLog.setLength(0);

                // block a winning move of the opponent
                int[][] opponentCells = solver.board.copyGrid();
                Iterator<Integer> opponentMoves = BoardLogic.openColumns(opponentCells).iterator();
                boolean blocked = false;
                while (opponentMoves.hasNext()) {
                    col = opponentMoves.next().intValue();
                    if (BoardLogic.dropPiece(opponentCells, col, solver.difficulty)) {
                        if (BoardLogic.findWinner(opponentCells, solver.board.winLength, col) > 0) {
                            solver.debugLog.append("Blocking opponent's win. Playing " + col + ".");
                            solver.output.setStatusText(solver.debugLog.toString());
                            blocked = true;
                            break;
                        }
                        BoardLogic.removeTopPiece(opponentCells, col);
                    }
                }

                if (!blocked) {
                    // search for a random time up to the iteration limit
                    long thinkTime = new Random(System.currentTimeMillis()).nextInt(4000) + 100L;
                    MoveSearch search = new MoveSearch(solver.board, solver.debugLog,
                            solver.player, solver.difficulty);
                    boolean cancelled = false;
                    int iterations;
                    for (iterations = 0; System.currentTimeMillis() - searchStart < thinkTime
                            && iterations < 200000; iterations++) {
                        if (solver.cancelled) {
                            cancelled = true;
                            break;
                        }
                        search.iterate();
                    }
                    if (cancelled) {
                        // A cancelled search leaves col at -1, so no move is played.
                        col = -1;
                    } else {
                        col = search.bestMove();
                        solver.debugLog.append("Iterations " + iterations + "\n");
                        solver.output.setStatusText(solver.debugLog.toString());
                    }
                }
            }

            if(col != -1) {
                Random random = new Random(System.currentTimeMillis());
                long elapsed = System.currentTimeMillis() - startTime;
                // A reply ready within 500 ms of the request waits another 1000 to 2999 ms; for
                // example, a move found in 120 ms still shows up one to three seconds later.
                if (elapsed < 500) {
                    try {
                        Thread.sleep(1000 + random.nextInt(2000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Plays through the screen's dropPiece; a rejected column throws on this worker
                // thread.
                if (!dropPiece(col)) {
                    throw new RuntimeException("CPU played an invalid move");
                }
            }
        }
    }

    @Override
    public final void onOpponentJoined() {
        // Lets the base screen record the join first, so turn and player state are in place before
        // the CPU may move.
        super.onOpponentJoined();
        if (currentTurn == remotePlayer) {
            // the CPU moves first when the opening turn is its own
            new CPUMoveThread(System.currentTimeMillis()).start();
        }
    }
}
