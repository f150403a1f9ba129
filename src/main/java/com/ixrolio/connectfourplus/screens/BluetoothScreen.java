/*
 * Runs one Bluetooth match. update advances the board and the local turn clock, render draws the
 * board and the status labels, and the gesture handler installed by show turns taps into local
 * moves. Each local move, whether tapped or forced by the clock, is dropped on the board, sent to
 * the peer with sendReliable, checked with checkGameOver, and only then passes the turn. The
 * public fields such as opponentName, opponentReady, currentTurn and gameResult are also changed
 * from outside as the peer's messages arrive. Leaving goes through exitGame, either at once after
 * a finished game or through the alert's onConfirm.
 */
package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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
 * Screen for a Bluetooth match; ConnectedThread feeds it the opponent's messages. Player 1 always
 * moves first, and localPlayer is 1 only when meFirst is set. gameResult is 0 while playing, 1
 * after a win, 2 after a tie and 3 when the opponent has left.
 */
public class BluetoothScreen extends InputAdapter
  implements ActionListener, UpdateableScreen
{
  private ConnectFourGame game;
  private Assets assets;
  private BoardDrawable camera;
  private SpriteBatch batch;
  private ShapeRenderer shapes;
  private Sounds sound;
  private GameServices services;
  public AndroidHandler platform;
  public Settings tracker;
  private BitmapFont font;
  private I18NBundle strings;
  private GlyphLayout layout;
  private Background background;

  /**
   * Drawn at the top-left corner. A tap inside resetBounds resets the board's view instead of
   * playing.
   */
  private Sprite resetButton;
  private Rectangle resetBounds;

  /**
   * Time in milliseconds of the last tap after the game ended. It starts at 0, so the first such
   * tap only records the time.
   */
  private long lastTapTime;
  /**
   * Set by checkGameOver and by every accepted tap. While it is true, update's turn clock does not
   * run.
   */
  public boolean gameEnded;
  public GameBoard board;

  public String opponentName;
  private String playerName;
  public boolean opponentReady;
  public int localPlayer;
  public int remotePlayer;
  /**
   * After a game-ending move it is not toggled, so after a win it still names the winner, and
   * render uses that to pick the winner's name.
   */
  public int currentTurn;
  /**
   * Seconds left on the local turn. Only update lowers it, and only on the local turn.
   */
  public float turnTimer;
  public float initialTurnTime;
  public int gameResult;

  public BluetoothScreen(ConnectFourGame game, int numInARow, int numRows, int numCols, float turnTime, boolean meFirst, boolean opponentReady)
  {
    this.game = game;
    assets = game.assets;
    camera = game.viewport;
    batch = game.batch;
    shapes = game.shapes;
    sound = game.translator;
    services = game.googleApi;
    platform = game.androidHandler;
    tracker = game.settings;

    font = assets.getFont("font/arial_50.fnt");
    strings = game.bundle;
    layout = game.stage;
    background = game.background;
    resetButton = assets.getTextureRegion("screen/game/reset_board.png");
    // The viewport's origin is at its centre, so x = -width / 2 is the left edge and y = height /
    // 2 minus the sprite height puts the sprite's top on the top edge. For example, a 1280-wide
    // viewport gives x = -640.
    resetButton.setPosition(-this.camera.viewportWidth / 2.0F, this.camera.viewportHeight / 2.0F - resetButton.getHeight());
    // The bounds are taken once from the sprite's position, so they must be read after
    // setPosition.
    resetBounds = resetButton.getBoundingRectangle();

    // The board is sized by the match settings: cells to connect, rows and columns.
    board = new GameBoard(assets, sound, this.camera, numInARow, numRows, numCols);
    playerName = tracker.name;
    opponentName = "Opponent";
    // Until opponentReady is true, the waiting message is shown and taps cannot drop pieces.
    this.opponentReady = opponentReady;
    if (meFirst) {
      localPlayer = 1;
      remotePlayer = 2;
    } else {
      localPlayer = 2;
      remotePlayer = 1;
    }
    currentTurn = 1;
    // A turnTime of 0 means no time limit. update and the tap handler both test for it.
    turnTimer = turnTime;
    initialTurnTime = turnTime;
  }

  @Override
  public final void update() {
    board.update();
    // The clock runs only on the local turn of an unfinished game, at a fixed step of one frame
    // at 60 fps.
    if ((initialTurnTime != 0.0F) && (isMyTurn()) && (!gameEnded)) {
      turnTimer -= 1 / 60f;
      if (turnTimer < 0.0F) {
        turnTimer = 0.0F;

        // time is up: play a random column that still has room
        Random rand = new Random(System.currentTimeMillis());
        // A uniformly random column is retried until dropPiece accepts it. dropPiece returns false
        // for a full column.
        int col = rand.nextInt(board.columnCount);
        while (!board.dropPiece(col, localPlayer))
          col = rand.nextInt(board.columnCount);
        // The same message a tapped move sends.
        platform.sendReliable(new byte[] { -0x13, (byte)col });

        // The turn passes only if the forced move did not end the game.
        if (!checkGameOver(localPlayer))
          currentTurn = (currentTurn == 1 ? 2 : 1);
      }
    }
  }

  @Override
  public final void render()
  {
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    batch.begin();
    background.draw(batch);
    batch.end();

    board.draw(batch);

    batch.begin();
    resetButton.draw(batch);
    batch.end();

    // With a time limit, the turn label shows the seconds left to one decimal. Locale.US keeps the
    // decimal point a dot.
    if (isMyTurn()) {
      if (initialTurnTime != 0.0F)
        ScreenTools.drawLabelBox(layout, batch, shapes, strings.format("yourTurnTimer", String.format(Locale.US, "%.1f", turnTimer)), camera.viewportHeight / 2.0F - 25.0F, font);
      else
        ScreenTools.drawLabelBox(layout, batch, shapes, strings.get("yourTurn"), camera.viewportHeight / 2.0F - 25.0F, font);
    }
    else ScreenTools.drawLabelBox(layout, batch, shapes, strings.get("waiting"), camera.viewportHeight / 2.0F - 25.0F, font);

    // The waiting message takes priority over any result label.
    if (!opponentReady) {
      ScreenTools.drawLabelBox(layout, batch, shapes, strings.get("waitingForOpponent"), 100.0F, font);
    }
    else if (gameResult == 1) {
      // currentTurn still names the mover of the winning move, so isMyTurn tells whose name to
      // show.
      ScreenTools.drawLabelBox(layout, batch, shapes, strings.format("gameOver", isMyTurn() ? playerName : opponentName), 100.0F, font);
    }
    else if (gameResult == 3) {
      ScreenTools.drawLabelBox(layout, batch, shapes, strings.format("leftGame", opponentName, playerName), 150.0F, font);
    }
    else if (gameResult == 2)
      ScreenTools.drawLabelBox(layout, batch, shapes, strings.get("tiedGame"), 100.0F, font);
  }

  @Override
  public final void show()
  {
    // The gesture detector sees each event first. This screen follows it in the chain, so keyDown
    // still receives the back key.
    InputMultiplexer multiplexer = new InputMultiplexer();
    multiplexer.addProcessor(new GestureDetector(new GestureDetector.GestureAdapter() {
      @Override
      public final boolean tap(float x, float y, int count, int button) {
        Vector3 touchPoint = new Vector3(x, y, 0.0F);
        camera.unproject(touchPoint);
        // Once the game is over, taps no longer play. Two taps within 500 ms leave the screen.
        if (gameResult != 0) {
          sound.playClick();
          // Example: a tap at 10000 ms only records the time. A second tap at 10300 ms exits,
          // because 10000 + 500 > 10300. A second tap at 10600 only records the time again.
          if (lastTapTime + 500L > System.currentTimeMillis()) {
            exitGame();
          } else {
            lastTapTime = System.currentTimeMillis();
          }
        } else {
          int col;
          // The reset button is checked before any move, so a tap on it never drops a piece.
          if (resetBounds.contains(touchPoint.x, touchPoint.y)) {
            sound.playClick();
            board.resetView();
          }
          else if ((isMyTurn()) && (opponentReady)) {
            col = board.columnAt(touchPoint.x, touchPoint.y);
            // columnAt returns -1 outside the board. With a limit, the clock must still be above
            // zero. If dropPiece refuses a full column, nothing is sent and the turn stays.
            if ((col != -1) && ((initialTurnTime == 0.0F) || (turnTimer > 0.0F)) && (board.dropPiece(col, localPlayer))) {
              gameEnded = true;
              platform.sendReliable(new byte[] { -0x13, (byte)col });
              if (!checkGameOver(localPlayer))
                currentTurn = (currentTurn == 1 ? 2 : 1);
            }
          }
        }
        return true;
      }

      @Override
      public final boolean zoom(float oldDistance, float newDistance) {
        // The zoom is the ratio to the pinch's starting distance. For example, 200 growing to 300
        // gives 1.5. beginPinch records a new starting distance when the pinch is not the one
        // already in progress.
        float percentZoom = newDistance / oldDistance;

        if (board.isPinchDistance(oldDistance))
          board.setZoom(percentZoom);
        else {
          board.beginPinch(oldDistance);
          board.setZoom(percentZoom);
        }
        return true;
      }

      @Override
      public final boolean pan(float x, float y, float deltaX, float deltaY) {
        // Screen y grows downward while world y grows upward, so deltaY is negated.
        board.pan(deltaX, -deltaY);
        return true;
      }
    }));
    multiplexer.addProcessor(this);
    Gdx.input.setInputProcessor(multiplexer);
    // The banner stays hidden during the match, and hide shows it again.
    services.setBannerVisible(false);
    shapes.setColor(0.0F, 0.0F, 0.0F, 0.4F);
    font.setColor(Color.WHITE);
    // The instructions are shown on first play only. The flag is cleared and saved so they do not
    // appear again.
    if (tracker.firstTime) {
      platform.logEvent(strings.get("board_instructions"));
      tracker.clearFirstTime().flush();
    }
  }

  @Override
  public final void hide()
  {
    services.setBannerVisible(true);
    board.applyProjection(batch, shapes);
  }

  @Override
  public final void resume() {
    sound.playMusic();
  }

  @Override
  public final void pause() {
    sound.pauseMusic();
  }

  @Override
  public final boolean keyDown(int keycode) {
    // Every key is reported as handled, not only the back key.
    if (keycode == Input.Keys.BACK) {
      // After a finished game the key leaves at once; otherwise it asks first.
      if (gameResult != 0)
        exitGame();
      else if (!opponentReady)
        platform.showAlert(this, strings.get("leaveGame"));
      else {
        platform.showAlert(this, strings.get("leaveGameWillCount"));
      }
    }

    return true;
  }

  /**
   * Returns true when the game has ended. The result is credited to player, the side that just
   * moved: 1 for a local win, 2 for a loss, 3 for a tie.
   */
  public final boolean checkGameOver(int player)
  {
    // As used here, checkWinner returns a player number above 0 for a win, 0 for a tie and a
    // negative value while play goes on.
    int gameOver = board.checkWinner();
    if (gameOver > 0) {
      gameEnded = true;
      gameResult = 1;
      // The result stored for the local side is 1 for a win and 2 for a loss, whoever made the
      // winning move.
      if (player == localPlayer)
        tracker.recordBluetoothResult(platform.getPlayerId(), opponentName, 1).flush();
      else
        tracker.recordBluetoothResult(platform.getPlayerId(), opponentName, 2).flush();
    }
    else if (gameOver == 0) {
      gameEnded = true;
      gameResult = 2;
      tracker.recordBluetoothResult(platform.getPlayerId(), opponentName, 3).flush();
    } else {
      return false;
    }
    return true;
  }

  @Override
  public final void onConfirm() {
    // Leaving after a confirmed alert tells the opponent and is recorded as a loss.
    platform.sendReliable(new byte[] { -0x0F });
    tracker.recordBluetoothResult(platform.getPlayerId(), opponentName, 2).flush();
    exitGame();
  }

  public final boolean isMyTurn() {
    // This decides whether the clock runs, which turn label is shown and whether taps may drop
    // pieces.
    return currentTurn == localPlayer;
  }

  private void exitGame() {
    // The ad chance, the click sound and the switch to the main menu come before the platform's
    // openLeaderboard call.
    game.maybeShowAd();
    sound.playClick();
    game.setScreen(game.mainMenu);
    platform.openLeaderboard();
  }
}
