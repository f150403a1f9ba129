package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.d.a;
import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.b;
import com.badlogic.gdx.k;
import com.badlogic.gdx.math.j;
import com.ixrolio.connectfourplus.ai.MoveSearch;
import com.ixrolio.connectfourplus.ai.SearchTask;
import com.ixrolio.connectfourplus.board.BoardLogic;
import com.ixrolio.connectfourplus.ConnectFourGame;

import java.util.Iterator;
import java.util.Random;

/**
 * A match against the computer. A local tap drops the player's piece, and a background thread then
 * picks and plays the CPU's reply.
 */
public class MultiplayerCPUScreen extends MultiplayerScreen {

    public SearchTask cpuSolver;

    public MultiplayerCPUScreen(ConnectFourGame game, String playerLabel,
                                String opponentLabel, String matchId) {
        super(game, playerLabel, opponentLabel, matchId);
    }

    @Override
    public final void show() {
        k multiplexer = new k();
        multiplexer.a(new a(new a.a_2() {

            @Override
            public final boolean a(float x, float y) {
                j v3 = new j(x, y, 0);
                viewport.a(v3);

                if (gameState == 1 || gameState == 2 || gameState == 3) {
                    audio.playClick();

                    // a second tap within half a second leaves the finished game
                    if (lastTapTime + 500 > System
                            .currentTimeMillis()) {
                        leaveToMenu();
                    } else {
                        lastTapTime = System.currentTimeMillis();
                    }
                } else if (resetBounds.a(v3.a, v3.b)) {
                    audio.playClick();
                    board.resetView();
                } else if (isMyTurn() && opponentJoined == true) {
                    int col = board.columnAt(v3.a,v3.b);
                    // A move needs a column hit, time left on the clock and board.play accepting
                    // it. If any of these fails, the turn stays with the player. turnLocked stops
                    // the turn timer from firing a second move.
                    if (col != -1 && turnTimer > 0 && board.play(col, localPlayer)) {
                        turnLocked = true;
                        // The turn passes and the CPU thread starts only when the move did not end
                        // the game.
                        if (!checkGameOver()) {
                            currentTurn = currentTurn == 1 ? 2 : 1;
                            new CPUMoveThread(System.currentTimeMillis()).start();
                        }
                    }
                }
                return true;
            }

            @Override
            public final boolean c(float x, float y) {
                // The zoom factor is y / x. The first event of a pinch records x as its start
                // before zooming.
                float position = y / x;
                if (board.hasPinchStart(x)) {
                    board.zoom(position);
                } else {
                    board.startPinch(x);
                    board.zoom(position);
                }
                return true;
            }

            @Override
            public final boolean b(float x, float y) {
                board.pan(x, -y);
                return true;
            }

        }));

        multiplexer.a(this);
        g.d.a(multiplexer);

        waitingIndicator.setVisible(false);
        shapeRenderer.a(0.4f);
        background.setColor(b.c);

        // Instructions show once; firstTime is cleared and saved so they never reappear.
        if (settings.firstTime) {
            dialogs.showMessage(bundle.a("board_instructions"));
            settings.clearFirstTime().save();
        }
    }

    @Override
    public final void tickTurnTimer() {
        // The clock runs only on the player's unlocked turn once the opponent has joined. It
        // drains one 60th per call, so 60 calls use up one unit. On expiry, random columns are
        // retried until board.play accepts one.
        if (isMyTurn() && turnLocked == false && opponentJoined == true) {
            turnTimer -= 1f / 60f;
            if (turnTimer < 0) {
                // time is up: play a random valid column
                turnTimer = 0;
                Random random = new Random(System.currentTimeMillis());
                int col = random.nextInt(board.columns);
                while (!board.play(col, localPlayer)) {
                    col = random.nextInt(board.columns);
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
        // Rebuilt whenever the local player changes, so the solver holds the current localPlayer
        // and remotePlayer.
        cpuSolver = new SearchTask(game.androidHandler, board,
                localPlayer, remotePlayer);
    }

    /**
     * Picks the CPU column in this order: its own immediate win, then a block of the opponent's
     * immediate win, then a timed search. cpuSolver is read once, so a rebuild during the move
     * does not affect it.
     */
    private class CPUMoveThread extends Thread {

        private long startTime;

        public CPUMoveThread(long time) {
            startTime = time;
        }

        @Override
        public void run() {
            SearchTask solver = cpuSolver;
            long searchStart = System.currentTimeMillis();
            int col = -1;
            boolean decided = false;

            // take a winning move if there is one
            int[][] cells = solver.board.copyCells();
            Iterator<Integer> moves = BoardLogic.validMoves(cells).iterator();
            while (moves.hasNext()) {
                col = moves.next().intValue();
                if (!BoardLogic.play(cells, col, solver.cpuPlayer)) {
                    continue;
                }
                if (BoardLogic.countWins(cells, solver.board.connectLength, col) > 0) {
                    solver.handler.log("I win!\n");
                    decided = true;
                    break;
                }
                BoardLogic.undo(cells, col);
            }

            if (!decided) {
                solver.debugLog.setLength(0);

                // block a winning move of the opponent
                int[][] opponentCells = solver.board.copyCells();
                Iterator<Integer> opponentMoves = BoardLogic.validMoves(opponentCells).iterator();
                boolean blocked = false;
                while (opponentMoves.hasNext()) {
                    col = opponentMoves.next().intValue();
                    if (BoardLogic.play(opponentCells, col, solver.opponentPlayer)) {
                        if (BoardLogic.countWins(opponentCells, solver.board.connectLength, col) > 0) {
                            solver.debugLog.append("Blocking opponent's win. Playing " + col + ".");
                            solver.handler.log(solver.debugLog.toString());
                            blocked = true;
                            break;
                        }
                        BoardLogic.undo(opponentCells, col);
                    }
                }

                if (!blocked) {
                    // search for a random time up to the iteration limit
                    long thinkTime = new Random(System.currentTimeMillis()).nextInt(4000) + 100L;
                    MoveSearch search = new MoveSearch(solver.board, solver.debugLog,
                            solver.cpuPlayer, solver.opponentPlayer);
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
                        col = -1;
                    } else {
                        col = search.bestMove();
                        solver.debugLog.append("Iterations " + iterations + "\n");
                        solver.handler.log(solver.debugLog.toString());
                    }
                }
            }

            if(col != -1) {
                Random random = new Random(System.currentTimeMillis());
                long elapsed = System.currentTimeMillis() - startTime;
                // If under 500 ms have passed since the thread was created, it sleeps a further
                // 1000 to 2999 ms before moving.
                if (elapsed < 500) {
                    try {
                        Thread.sleep(1000 + random.nextInt(2000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A rejected CPU move is thrown as an exception on this thread.
                if (!dropPiece(col)) {
                    throw new RuntimeException("CPU played an invalid move");
                }
            }
        }
    }

    @Override
    public final void onOpponentJoined() {
        super.onOpponentJoined();
        if (currentTurn == remotePlayer) {
            // the CPU moves first when the opening turn is its own
            new CPUMoveThread(System.currentTimeMillis()).start();
        }
    }
}
