package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.I18NBundle;
import com.ixrolio.connectfourplus.AndroidHandler;
import com.ixrolio.connectfourplus.Background;
import com.ixrolio.connectfourplus.ConnectFourGame;
import com.ixrolio.connectfourplus.GameServices;
import com.ixrolio.connectfourplus.Settings;
import com.ixrolio.connectfourplus.Sounds;
import com.ixrolio.connectfourplus.assets.Assets;
import com.ixrolio.connectfourplus.board.GameBoard;
import com.ixrolio.connectfourplus.callbacks.ActionListener;
import com.ixrolio.connectfourplus.ui.BoardDrawable;

import java.util.Locale;
import java.util.Random;

/**
 * Base functionality of an online game between two players.
 * This includes reacting to the callbacks of the game services.
 */

public class MultiplayerScreen extends InputAdapter implements ActionListener, UpdateableScreen {
    protected ConnectFourGame game;
    protected Assets assets;
    protected BoardDrawable viewport;
    protected SpriteBatch batch;
    protected ShapeRenderer shapeRenderer;
    protected Sounds audio;
    protected GameServices moveSender;
    protected AndroidHandler dialogs;
    protected Settings settings;
    protected BitmapFont font;
    protected I18NBundle bundle;
    protected GlyphLayout layout;
    protected Background background;

    protected Sprite resetButton;
    protected Rectangle resetBounds;
    protected GameBoard board;

    protected String localName;
    protected String remoteName;
    protected String matchId;
    /**
     * Both stay 0 until setLocalPlayer runs, so isMyTurn is false for either side before then.
     * Afterwards one holds 1 and the other 2.
     */
    protected int localPlayer;
    protected int remotePlayer;
    /**
     * Alternates between 1 and 2. It starts at 1, so player 1 moves first.
     */
    protected int currentTurn;
    /**
     * Seconds left for the local move. It is refilled to 20 when the opponent joins and after each
     * remote move.
     */
    protected float turnTimer;
    /**
     * 0 while playing, 1 after a win, 2 after a tie and 3 after the opponent left. Any nonzero
     * value turns taps into double-tap detection only.
     */
    protected int gameState;
    protected boolean opponentJoined;
    /**
     * Set once the local piece is dropped or the game ends, and cleared only by an incoming remote
     * move. This stops the countdown while waiting.
     */
    protected boolean turnLocked;
    /**
     * Time of the last tap in milliseconds, used for the 500 ms double-tap window.
     */
    protected long lastTapTime;

    public MultiplayerScreen(ConnectFourGame game, String localPlayer, String remotePlayer, String matchId) {
        this.game = game;
        assets = game.assets;
        viewport = game.viewport;
        batch = game.batch;
        shapeRenderer = game.shapes;
        audio = game.translator;
        moveSender = game.googleApi;
        dialogs = game.androidHandler;
        settings = game.settings;
        font = assets.getFont("font/arial_50.fnt");
        bundle = game.bundle;
        layout = game.stage;
        background = game.background;
        this.resetButton = assets.getTextureRegion("screen/game/reset_board.png");
        resetButton.setPosition(-viewport.viewportWidth / 2,
                viewport.viewportHeight / 2 - resetButton.getHeight());
        this.resetBounds = resetButton.getBoundingRectangle();
        board = new GameBoard(assets, audio, viewport, 4, 6, 7);
        this.localName = localPlayer;
        this.remoteName = remotePlayer;
        this.matchId = matchId;
        this.currentTurn = 1;
        this.turnTimer = 20.0f;
        if (moveSender.isSignedIn() == true) {
            moveSender.unlockAchievement("YOUR_ACHIEVEMENT_ID");
        }
    }

    @Override
    public final void update() {
        board.update();
        tickTurnTimer();
    }

    /**
     * Draws the background, the board, the buttons and the status labels.
     */
    @Override
    public final void render() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Draw background
        batch.begin();
        background.draw(batch);
        batch.end();
        board.draw(batch);
        // Draw buttons
        batch.begin();
        resetButton.draw(batch);
        batch.end();
        // Draw whose turn it is
        if (isMyTurn()) {
            // Locale.US keeps a dot as the decimal separator on every device, so 12.345 seconds
            // shows as "12.3".
            ScreenTools.drawLabelBox(layout, batch, shapeRenderer,
                    bundle.format("yourTurnTimer", String.format(Locale.US, "%.1f", turnTimer)),
                    viewport.viewportHeight / 2 - 25, font);
        } else {
            ScreenTools.drawLabelBox(layout, batch, shapeRenderer, bundle.get("waiting"), viewport.viewportHeight / 2 - 25, font);
        }
        // Draw opponent state
        if (!opponentJoined) {
            ScreenTools.drawLabelBox(layout, batch, shapeRenderer, bundle.get("waitingForOpponent"), 100, font);
        } else if (gameState == 1) {
            // After a winning move currentTurn is not toggled, so isMyTurn is true exactly when
            // the local player made the last move.
            ScreenTools.drawLabelBox(layout, batch, shapeRenderer, bundle.format("gameOver", (isMyTurn())? localName : remoteName), 100, font);
        } else if (gameState ==  3) { // User quit
            ScreenTools.drawLabelBox(layout, batch, shapeRenderer, bundle.format("leftGame", remoteName, localName), 150, font);
        } else if (gameState == 2) {
            ScreenTools.drawLabelBox(layout, batch, shapeRenderer, bundle.get("tiedGame"), 100, font);
        }
    }

    /**
     * Reduce remaining turn time on the local player's turn.
     * If the time runs out, make a random move for them.
     */
    public void tickTurnTimer() {
        // Counts down only while the local player still owes a move and the opponent is present.
        if (isMyTurn() && !turnLocked && opponentJoined) {
            // Decrement by the length of one frame at 60fps
            turnTimer -= 0.016666668f;
            if (turnTimer < 0.0f) {
                turnTimer = 0.0f;
                // Out of time!  Make random move...
                Random randomColumn = new Random(System.currentTimeMillis());
                int column = randomColumn.nextInt(board.columnCount);
                // Keeps drawing columns until dropPiece accepts one, so at least one column must
                // still take a piece.
                while (board.dropPiece(column, localPlayer) != true) {
                    column = randomColumn.nextInt(board.columnCount);
                }
                // The forced move is sent the same way as a tapped one.
                moveSender.sendMove(column);
                if (checkGameOver() == false) {
                    // Continue turn cycle
                    currentTurn = (currentTurn == 1)? 2 : 1;
                }
            }
        }
    }

    /**
     * Registers the touch and gesture input of this screen.
     */
    @Override
    public void show() {
        InputMultiplexer inputMux = new InputMultiplexer();
        inputMux.addProcessor(new GestureDetector(new GestureDetector.GestureAdapter() {
            @Override
            public final boolean tap(float x, float y, int count, int button) {
                Vector3 touchPoint = new Vector3(x, y, 0);
                viewport.unproject(touchPoint);
                // Once the game has ended in any way, taps skip the reset button and the board.
                if (gameState == 1 ||
                        gameState == 2 ||
                        gameState == 3) {
                    audio.playClick();
                    // A double tap returns to the menu
                    if (lastTapTime + 500 > System.currentTimeMillis()) {
                        leaveToMenu();
                    } else {
                        lastTapTime = System.currentTimeMillis();
                    }
                } else if (resetBounds.contains(touchPoint.x, touchPoint.y)){
                    audio.playClick();
                    board.resetView();
                } else {
                    if (isMyTurn() && opponentJoined) {
                        // Translate the click on the screen to a column on the board.
                        // If it was not a valid click then columnAt will return -1
                        int col = board.columnAt(touchPoint.x, touchPoint.y);
                        // The timer check keeps a late tap from adding a second move after the
                        // random move was made.
                        if (col != -1 && turnTimer > 0.0f && board.dropPiece(col, localPlayer)) {
                            // Locked before sending so the countdown stops while the opponent's
                            // reply is pending.
                            turnLocked = true;
                            moveSender.sendMove(col);
                            if (checkGameOver() == false) {
                                // Continue turn cycle
                                currentTurn = (currentTurn == 1)? 2 : 1;
                            }
                        }
                    }
                }

                return true;
            }

            @Override
            public final boolean zoom(float pinchDistance, float initialPinchDistance) {
                // Ratio of current to start distance (zoom passes the start first): spreading
                // fingers from 200 to 400 gives 2, and pinching to 100 gives 0.5.
                float zoom = initialPinchDistance / pinchDistance;
                if (board.isPinchDistance(pinchDistance)) {
                    board.setZoom(zoom);
                } else {
                    board.beginPinch(pinchDistance);
                    board.setZoom(zoom);
                }
                return true;
            }

            @Override
            public final boolean pan(float x, float y, float deltaX, float deltaY) {
                // Y is negated because screen y grows downward while world y grows upward.
                board.pan(deltaX, -deltaY);
                return true;
            }
        }));
        inputMux.addProcessor(this);
        Gdx.input.setInputProcessor(inputMux);
        moveSender.setBannerVisible(false);
        shapeRenderer.setColor(0, 0, 0, 0.4f);
        font.setColor(Color.WHITE);
        // The instructions are logged only while settings.firstTime is set, and clearFirstTime is
        // called right after.
        if (settings.firstTime == true) {
            dialogs.logEvent(bundle.get("board_instructions"));
            settings.clearFirstTime().flush();
        }
    }

    @Override
    public final void hide() {
        moveSender.setBannerVisible(true);
        board.applyProjection(batch, shapeRenderer);
    }

    @Override
    public final void pause() {
        audio.pauseMusic();
    }

    @Override
    public final void resume() {
        audio.playMusic();
    }

    @Override
    public final boolean keyDown(int keycode) {
        // During a game the back key asks for confirmation, and once the game is over it leaves at
        // once. After the opponent has joined, the wording differs because onConfirm then records
        // a loss.
        if (keycode == 4) { // Back key
            if (gameState != 0) {
                leaveToMenu();
            } else {
                if (opponentJoined == false) {
                    dialogs.showAlert(this, bundle.get("leaveGame"));
                } else {
                    dialogs.showAlert(this, bundle.get("leaveGameWillCount"));
                }
            }
        }
        // Every key is reported as handled.
        return true;
    }

    /**
     * Checks whether the last move ended the game and, if so, records the result
     * for the local player.
     *
     * @return true if the game is over
     */
    public final boolean checkGameOver() {
        final boolean locked = true;
        // This local variable shadows the field, so the screen's state is only changed through
        // this.gameState.
        int gameState = board.checkWinner();
        // checkWinner convention as used here: positive means a winner, 0 means a tie, negative
        // means play goes on.
        if (gameState > 0) {
            this.turnLocked = locked;
            this.gameState = 1;
            // currentTurn has not been toggled yet, so it still names the player who just moved.
            // Result codes are 1 win, 2 loss and 3 tie.
            if (currentTurn == localPlayer) { // Win
                (settings.recordMultiplayerResult(matchId, localName, 1)).flush();
            } else { // Loss
                (settings.recordMultiplayerResult(matchId, localName, 2)).flush();
            }
        } else if (gameState == 0) {
            this.turnLocked = locked;
            this.gameState = 2;
            (settings.recordMultiplayerResult(matchId, localName, 3)).flush();
        } else {
            return false;
        }
        return locked;
    }

    @Override
    public final void onConfirm() {
        // Quitting after the opponent joined counts as a loss. Quitting before that records
        // nothing.
        if (opponentJoined) {
            (settings.recordMultiplayerResult(matchId, localName, 2)).flush();
        }
        leaveToMenu();
    }

    /**
     * Drops a piece of the remote player into the given column, as long as the game
     * is still running and it is the remote player's turn.
     *
     * @param column the 0-indexed column you wish to have a remote piece dropped into
     * @return true iff the remote player successfully dropped a piece, false otherwise
     */
    public final boolean dropPiece(int column) {
        boolean handledEvent = false;
        // Remote moves are accepted only during play and on the remote turn. Otherwise false is
        // returned and the board is left alone.
        if (gameState == 0) {
            if (!isMyTurn()) {
                handledEvent = board.dropPiece(column, remotePlayer);
                if (checkGameOver() == false) {
                    // Continue turn cycle
                    currentTurn = (currentTurn == 1)? 2 : 1;
                    // Hands the turn back to the local player with a fresh 20 seconds.
                    turnLocked = false;
                    turnTimer = 20.0f;
                }
            }
        }
        return handledEvent;
    }

    public final boolean isMyTurn() {
        return (currentTurn == localPlayer);
    }

    /**
     * Call this method to determine who starts.
     *
     * @param localIsHost true if local player is host player, false otherwise
     */
    public void setLocalPlayer(boolean localIsHost) {
        // The host is player 1 and so moves first, because currentTurn starts at 1.
        if (localIsHost == true) {
            localPlayer = 1;
            remotePlayer = 2;
        } else {
            localPlayer = 2;
            remotePlayer = 1;
        }
    }

    public void onOpponentJoined() {
        opponentJoined = true;
        // Restarting here keeps the wait for the opponent from using up the first turn.
        turnTimer = 20.0f;
    }

    public final void opponentLeft() {
        // Only a running game becomes "opponent left", and a finished win or tie keeps its result.
        // turnLocked stops the countdown.
        if (gameState == 0) {
            gameState = 3;
            currentTurn = localPlayer;
            turnLocked = true;
        }
    }

    public final void leaveToMenu() {
        // Leaves the room and resets the match before switching screens.
        this.game.maybeShowAd();
        this.moveSender.leaveRoom();
        this.moveSender.resetRoom();
        this.game.setScreen(this.game.mainMenu);
    }
}
