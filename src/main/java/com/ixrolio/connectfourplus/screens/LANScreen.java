/*
 * Runs one networked game against a remote player. Local taps drop pieces on a GameBoard and send
 * the column as the two-byte message {-19, column} through dialogs.sendUnreliable, while incoming
 * messages arrive by outside calls to dropPiece, setReplay, setOpponentJoined and setPlayerName.
 * Turns alternate between players 1 and 2 in currentTurn, and localPlayer is 1 when this side
 * moves first. gameState is 0 while playing, 1 after a win, 2 after a tie and 3 after the opponent
 * left. Results go to recordLanResult as 1 for a local win, 2 for a loss and 3 for a tie.
 */
package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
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

public class LANScreen extends InputAdapter
  implements ActionListener, UpdateableScreen
{
  private ConnectFourGame game;
  private Assets assets;
  private BoardDrawable camera;
  private SpriteBatch batch;
  private ShapeRenderer shapes;
  private Sounds sound;
  private GameServices services;
  public AndroidHandler dialogs;
  public Settings settings;
  private BitmapFont font;
  private I18NBundle strings;
  private GlyphLayout layout;
  private Background overlay;

  private com.badlogic.gdx.graphics.g2d.Sprite resetButton;
  private Rectangle resetBounds;

  /**
   * Time of the last tap after the game ended, compared against the next tap to detect a quick
   * second tap.
   */
  private long lastTapTime;
  /**
   * Set once a game is decided and also after each local move, which stops the clock in update
   * until an opponent move clears it.
   */
  public boolean gameEnded;
  public GameBoard board;

  public String opponentName;
  private String playerName;
  public boolean opponentJoined;
  public int localPlayer;
  public int remotePlayer;
  public int currentTurn;
  /**
   * Seconds left on this turn; a turnTimeLimit of 0 turns the clock off.
   */
  public float turnTimeLeft;
  public float turnTimeLimit;
  public int gameState;

  public LANScreen(ConnectFourGame game, int numInARow, int numRows, int numCols, float turnTimer, boolean playerFirst, boolean opponentJoined)
  {
    this.game = game;
    assets = game.assets;
    camera = game.viewport;
    batch = game.batch;
    shapes = game.shapes;
    sound = game.translator;
    services = game.googleApi;
    dialogs = game.androidHandler;
    settings = game.settings;

    font = assets.getFont("font/arial_50.fnt");
    strings = game.bundle;
    layout = game.stage;
    overlay = game.background;
    resetButton = assets.getTextureRegion("screen/game/reset_board.png");
    // Puts the button in the top-left corner of a viewport centered on the origin: x is minus half
    // the width, y is half the height less the button height.
    resetButton.setPosition(-this.camera.viewportWidth / 2.0F, this.camera.viewportHeight / 2.0F - resetButton.getHeight());
    resetBounds = resetButton.getBoundingRectangle();

    board = new GameBoard(assets, sound, this.camera, numInARow, numRows, numCols);
    playerName = settings.name;
    opponentName = "Opponent";
    if (opponentJoined)
      this.opponentJoined = true;
    // Player 1 always moves first, since currentTurn starts at 1.
    if (playerFirst) {
      localPlayer = 1;
      remotePlayer = 2;
    } else {
      localPlayer = 2;
      remotePlayer = 1;
    }
    currentTurn = 1;
    turnTimeLeft = turnTimer;
    turnTimeLimit = turnTimer;
    if (services.isSignedIn()) {
      services.unlockAchievement("CgkI7t2t09YZEAIQDg");
    }
  }

  @Override
  public final void update() {
    board.update();
    // The clock runs only on the local turn, so each side times its own moves.
    if ((turnTimeLimit != 0.0F) && (isMyTurn()) && (!gameEnded)) {
      // fixed step of one frame at 60 fps
      turnTimeLeft -= 0.016666668F;
      if (turnTimeLeft < 0.0F) {
        turnTimeLeft = 0.0F;

        // time is up: play a random column that still has room
        Random rand = new Random(System.currentTimeMillis());
        // Random columns are retried until dropPiece accepts one, which is then sent like a tapped
        // move.
        int col = rand.nextInt(board.columnCount);
        while (!board.dropPiece(col, localPlayer))
          col = rand.nextInt(board.columnCount);
        dialogs.sendUnreliable(new byte[] { -19, (byte)col });

        // The turn passes only if the move did not end the game.
        if (!checkGameOver(localPlayer))
          currentTurn = (currentTurn == 1 ? 2 : 1);
      }
    }
  }

  @Override
  public final void render()
  {
    Gdx.gl.glClear(16384);

    batch.begin();
    overlay.draw(batch);
    batch.end();

    board.draw(batch);

    batch.begin();
    resetButton.draw(batch);
    batch.end();

    // The seconds left are shown to one decimal in Locale.US, so the separator is a point, e.g.
    // 12.3.
    if (isMyTurn()) {
      if (turnTimeLimit != 0.0F)
        ScreenTools.drawLabelBox(layout, batch, shapes, strings.format("yourTurnTimer", String.format(Locale.US, "%.1f", turnTimeLeft)), camera.viewportHeight / 2.0F - 25.0F, font);
      else
        ScreenTools.drawLabelBox(layout, batch, shapes, strings.get("yourTurn"), camera.viewportHeight / 2.0F - 25.0F, font);
    }
    else ScreenTools.drawLabelBox(layout, batch, shapes, strings.get("waiting"), camera.viewportHeight / 2.0F - 25.0F, font);

    if (!opponentJoined) {
      ScreenTools.drawLabelBox(layout, batch, shapes, strings.get("waitingForOpponent"), 100.0F, font);
    }
    else if (gameState == 1) {
      // The message names whoever holds the turn, which is the winner, because the turn is not
      // passed after a winning move.
      ScreenTools.drawLabelBox(layout, batch, shapes, strings.format("gameOver", isMyTurn() ? playerName : opponentName), 100.0F, font);
    }
    else if (gameState == 3) {
      ScreenTools.drawLabelBox(layout, batch, shapes, strings.format("leftGame", opponentName, playerName), 150.0F, font);
    }
    else if (gameState == 2)
      ScreenTools.drawLabelBox(layout, batch, shapes, strings.get("tiedGame"), 100.0F, font);
  }

  @Override
  public final void show()
  {
    InputMultiplexer multiplexer = new InputMultiplexer();
    // Gestures come first in the multiplexer, so taps, pinches and pans reach the board, while key
    // events go on to keyDown.
    multiplexer.addProcessor(new com.badlogic.gdx.input.GestureDetector(new com.badlogic.gdx.input.GestureDetector.GestureAdapter() {
      @Override
      public final boolean tap(float x, float y, int count, int button) {
        Vector3 touchPoint = new Vector3(x, y, 0.0F);
        camera.unproject(touchPoint);
        // Once the game is over, taps only count toward leaving.
        if ((gameState == 1) || (gameState == 2) || (gameState == 3)) {
          sound.playClick();
          // a second tap within half a second leaves the finished game
          if (lastTapTime + 500L > System.currentTimeMillis()) {
            exitGame();
          } else {
            lastTapTime = System.currentTimeMillis();
          }
        } else {
          int col;
          if (resetBounds.contains(touchPoint.x, touchPoint.y)) {
            sound.playClick();
            board.resetView();
          }
          else if ((isMyTurn()) && (opponentJoined)) {
            col = board.columnAt(touchPoint.x, touchPoint.y);
            // A move needs a column under the tap, time left when the clock is on, and a column
            // that dropPiece accepts.
            if ((col != -1) && ((turnTimeLimit == 0.0F) || (turnTimeLeft > 0.0F)) && (board.dropPiece(col, localPlayer))) {
              gameEnded = true;
              dialogs.sendUnreliable(new byte[] { -19, (byte)col });
              if (!checkGameOver(localPlayer))
                currentTurn = (currentTurn == 1 ? 2 : 1);
            }
          }
        }
        return true;
      }

      @Override
      public final boolean zoom(float oldDistance, float newDistance) {
        // Zoom is the ratio of the current spread to the old one; when the board does not hold
        // oldDistance as its pinch start, a new pinch begins from it.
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
        // deltaY is negated to turn screen movement, where y grows downward, into the board's
        // direction.
        board.pan(deltaX, -deltaY);
        return true;
      }
    }));
    multiplexer.addProcessor(this);
    Gdx.input.setInputProcessor(multiplexer);
    // The banner is hidden during play and shown again in hide; the board instructions are logged
    // once, since firstTime is cleared here.
    services.setBannerVisible(false);
    shapes.setColor(0.0F, 0.0F, 0.0F, 0.4F);
    font.setColor(com.badlogic.gdx.graphics.Color.WHITE);
    if (settings.firstTime) {
      dialogs.logEvent(strings.get("board_instructions"));
      settings.clearFirstTime().flush();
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
    // After the game ended, back leaves at once; during play it asks for confirmation, and
    // onConfirm does the leaving.
    if (keycode == 4) {
      if (gameState != 0)
        exitGame();
      else if (!opponentJoined)
        dialogs.showAlert(this, strings.get("leaveGame"));
      else {
        dialogs.showAlert(this, strings.get("leaveGameWillCount"));
      }
    }

    return true;
  }

  /**
   * board.checkWinner above 0 means a winner, 0 a tie, anything else play goes on. player is the
   * one who just moved, so it decides whether the win counts for this side; true means the game
   * ended.
   */
  public final boolean checkGameOver(int player)
  {
    int gameOver = board.checkWinner();
    if (gameOver > 0) {
      gameEnded = true;
      gameState = 1;
      if (player == localPlayer)
        settings.recordLanResult(dialogs.getLocale(), opponentName, 1).flush();
      else
        settings.recordLanResult(dialogs.getLocale(), opponentName, 2).flush();
    }
    else if (gameOver == 0) {
      gameEnded = true;
      gameState = 2;
      settings.recordLanResult(dialogs.getLocale(), opponentName, 3).flush();
    } else {
      return false;
    }
    return true;
  }

  /**
   * After confirmation the opponent is sent the -15 leave message, and the game counts as a loss
   * here.
   */
  @Override
  public final void onConfirm() {
    dialogs.sendUnreliable(new byte[] { -15 });
    settings.recordLanResult(dialogs.getLocale(), opponentName, 2).flush();
    exitGame();
  }

  public final boolean isMyTurn() {
    return currentTurn == localPlayer;
  }

  /**
   * The opponent's move (message -19). Taken only while playing and on the opponent's turn; as
   * after a local move, the turn passes, the clock is refilled and gameEnded is cleared.
   */
  public final void dropPiece(int column) {
    if ((gameState == 0) && (!isMyTurn())) {
      board.dropPiece(column, remotePlayer);
      if (!checkGameOver(remotePlayer)) {
        currentTurn = (currentTurn == 1 ? 2 : 1);
        turnTimeLeft = turnTimeLimit;
        gameEnded = false;
      }
    }
  }

  /**
   * The opponent left (message -15). While playing this ends the game as a win for this player.
   */
  public final void setReplay() {
    if (gameState == 0) {
      gameState = 3;
      settings.recordLanResult(dialogs.getLocale(), opponentName, 1).flush();
      currentTurn = localPlayer;
      gameEnded = true;
    }
  }

  /**
   * The opponent's screen is up (message -20); the clock starts from turnTimeLimit.
   */
  public final void setOpponentJoined() {
    opponentJoined = true;
    turnTimeLeft = turnTimeLimit;
  }

  /**
   * The opponent's name (message -16).
   */
  public final void setPlayerName(String name) {
    opponentName = name;
  }

  /**
   * Shows the ad check first, then the click, the main menu, and finally leaves the room.
   */
  public final void exitGame() {
    game.maybeShowAd();
    sound.playClick();
    game.setScreen(game.mainMenu);
    dialogs.leaveRoom();
  }
}
