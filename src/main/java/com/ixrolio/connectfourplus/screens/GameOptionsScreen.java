/*
 * Options screen shown before a local game: it copies the stored settings into fields, draws them
 * as right-aligned values in textboxes, and lets touches edit them. A touch is a press in
 * touchDown that sets one pressed flag, then a release in touchUp that acts only if it lands in
 * the same control. Textboxes open an option dialog whose answer comes back through
 * onIndexSelected. Every accepted change is written to Settings and flushed at once. Mode 1 adds
 * CPU difficulty and who-goes-first boxes and starts a CPUScreen; mode 2 starts a TwoPlayerScreen.
 */
package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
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
import com.ixrolio.connectfourplus.Settings;
import com.ixrolio.connectfourplus.Sounds;
import com.ixrolio.connectfourplus.assets.Assets;
import com.ixrolio.connectfourplus.callbacks.IntListener;
import com.ixrolio.connectfourplus.ui.BoardDrawable;

/**
 * Serves as its own input processor and as the IntListener that receives option-dialog choices.
 */
public class GameOptionsScreen extends InputAdapter
  implements IntListener, UpdateableScreen
{
  private ConnectFourGame game;
  private Assets assets;
  private BoardDrawable camera;
  private SpriteBatch batch;
  private ShapeRenderer shapes;
  private Sounds sound;
  private Settings settings;
  /**
   * Used here to open option dialogs and to pass the hint and out-of-range strings to logEvent.
   */
  private AndroidHandler dialogs;
  private BitmapFont font;
  private I18NBundle strings;
  private GlyphLayout layout;
  private Background overlay;

  /**
   * Tested against 1 in drawing and touch handling, where 1 adds the CPU controls; only 1 and 2
   * lead to a game screen.
   */
  private int mode;
  /**
   * Working copies of the settings, kept in step with Settings on every change; these are the
   * values handed to the game screen.
   */
  private int numInARow;
  private int numRows;
  private int numCols;
  private int cpuDifficulty;
  private boolean playerFirst;

  /**
   * Dialog choices held as strings. Rows and columns list numInARow through 16, so a board is
   * never narrower than the line to connect; e.g. numInARow 5 gives 12 entries "5" to "16".
   */
  private String[] inARowOptions;
  private String[] rowOptions;
  private String[] colOptions;
  private String[] difficultyOptions;

  private com.badlogic.gdx.graphics.g2d.Sprite startButton;
  private com.badlogic.gdx.graphics.g2d.Sprite defaultsButton;

  private com.badlogic.gdx.graphics.g2d.Sprite numInARowBox;
  private com.badlogic.gdx.graphics.g2d.Sprite numRowsBox;
  private com.badlogic.gdx.graphics.g2d.Sprite numColsBox;
  private com.badlogic.gdx.graphics.g2d.Sprite cpuBox;
  private com.badlogic.gdx.graphics.g2d.Sprite whoFirstBox;

  /**
   * Computed once after the sprites are placed; cpuBounds and whoFirstBounds stay null outside
   * mode 1, so every use of them sits behind a mode == 1 check.
   */
  private Rectangle startBounds;
  private Rectangle defaultsBounds;

  private Rectangle numInARowBounds;
  private Rectangle numRowsBounds;
  private Rectangle numColsBounds;
  private Rectangle cpuBounds;
  private Rectangle whoFirstBounds;

  /**
   * Set on press and cleared after each release, so an action fires only for a press and a release
   * on the same control.
   */
  private boolean startPressed;
  private boolean defaultsPressed;

  private boolean numInARowPressed;
  private boolean numRowsPressed;
  private boolean numColsPressed;
  private boolean cpuDiffPressed;
  private boolean whoFirstPressed;

  private Vector3 touchPoint;

  public GameOptionsScreen(ConnectFourGame game, int mode)
  {
    this.game = game;
    this.mode = mode;

    assets = game.assets;
    camera = game.viewport;
    batch = game.batch;
    shapes = game.shapes;
    sound = game.translator;
    settings = game.settings;
    dialogs = game.androidHandler;
    font = assets.getFont("font/arial_50.fnt");
    strings = game.bundle;
    layout = game.stage;
    overlay = game.background;

    // Starts from the stored values so the screen shows the last choices made.
    numInARow = settings.numInARow;
    numRows = settings.rows;
    numCols = settings.cols;
    cpuDifficulty = settings.depth;
    playerFirst = settings.isPlayerFirst;

    inARowOptions = new String[5];
    // One entry per value from numInARow to 16, e.g. 16 - 4 + 1 = 13 entries for an in-a-row count
    // of 4.
    rowOptions = new String[16 - numInARow + 1];
    colOptions = new String[16 - numInARow + 1];
    difficultyOptions = new String[9];

    int i = 0; for (int j = 4; j <= 8; j++) {
      inARowOptions[i] = String.valueOf(j);
      i++;
    }

    i = 0; for (int j = numInARow; j <= 16; j++) {
      rowOptions[i] = String.valueOf(j);
      i++;
    }

    i = 0; for (int j = numInARow; j <= 16; j++) {
      colOptions[i] = String.valueOf(j);
      i++;
    }

    i = 0; for (int j = 1; j <= 9; j++) {
      difficultyOptions[i] = String.valueOf(j);
      i++;
    }

    touchPoint = new Vector3();

    // The image names are looked up in the string bundle, so the button art can differ per
    // language.
    startButton = assets.getTextureRegion(this.strings.get("startPng"));
    startButton.setCenter(280.0F, -235.0F);
    defaultsButton = assets.getTextureRegion(this.strings.get("defaultsPng"));
    defaultsButton.setCenter(-280.0F, -235.0F);

    numInARowBox = new com.badlogic.gdx.graphics.g2d.Sprite(assets.getTexture("screen/gameOption/textbox.png"));
    numRowsBox = new com.badlogic.gdx.graphics.g2d.Sprite(assets.getTexture("screen/gameOption/textbox.png"));
    numColsBox = new com.badlogic.gdx.graphics.g2d.Sprite(assets.getTexture("screen/gameOption/textbox.png"));
    numInARowBox.setCenter(250.0F, 280.0F);
    numRowsBox.setCenter(250.0F, 180.0F);
    numColsBox.setCenter(250.0F, 80.0F);

    // The CPU-only boxes are created only in mode 1.
    if (mode == 1) {
      cpuBox = new com.badlogic.gdx.graphics.g2d.Sprite(assets.getTexture("screen/gameOption/textbox.png"));
      cpuBox.setCenter(250.0F, -20.0F);
      cpuBounds = cpuBox.getBoundingRectangle();
      whoFirstBox = new com.badlogic.gdx.graphics.g2d.Sprite(assets.getTexture("screen/gameOption/textbox.png"));
      whoFirstBox.setCenter(250.0F, -120.0F);
      whoFirstBounds = whoFirstBox.getBoundingRectangle();
    }

    // Read after setCenter, so the hit areas match where the sprites are drawn.
    startBounds = startButton.getBoundingRectangle();
    defaultsBounds = defaultsButton.getBoundingRectangle();
    numInARowBounds = numInARowBox.getBoundingRectangle();
    numRowsBounds = numRowsBox.getBoundingRectangle();
    numColsBounds = numColsBox.getBoundingRectangle();
  }

  @Override
  public final void update()
  {
  }

  @Override
  public final void render()
  {
    Gdx.gl.glClear(16384);

    batch.begin();
    overlay.draw(batch);
    batch.draw(startButton, startBounds.x, startBounds.y);
    batch.draw(defaultsButton, defaultsBounds.x, defaultsBounds.y);
    if (mode == 1) {
      batch.draw(cpuBox, cpuBounds.x, cpuBounds.y);
      batch.draw(whoFirstBox, whoFirstBounds.x, whoFirstBounds.y);
    }
    batch.draw(numInARowBox, numInARowBounds.x, numInARowBounds.y);
    batch.draw(numRowsBox, numRowsBounds.x, numRowsBounds.y);
    batch.draw(numColsBox, numColsBounds.x, numColsBounds.y);

    font.setColor(com.badlogic.gdx.graphics.Color.WHITE);

    // Each value is right-aligned on x = 470 by subtracting its measured width; e.g. a value
    // measured 55 wide starts at 415.
    String msg = String.valueOf(numInARow);
    layout.setText(font, msg);
    font.draw(batch, layout, 470.0F - layout.width, 300.0F);

    msg = String.valueOf(numRows);
    layout.setText(font, msg);
    font.draw(batch, layout, 470.0F - layout.width, 200.0F);

    msg = String.valueOf(numCols);
    layout.setText(font, msg);
    font.draw(batch, layout, 470.0F - layout.width, 100.0F);

    if (mode == 1) {
      msg = String.valueOf(cpuDifficulty);
      layout.setText(font, msg);
      font.draw(batch, layout, 470.0F - layout.width, 0.0F);
      // The who-goes-first box shows a localized word instead of a number.
      msg = playerFirst ? strings.get("player") : strings.get("cpu");
      layout.setText(font, msg);
      font.draw(batch, layout, 470.0F - layout.width, -100.0F);
    }
    batch.end();

    // Drawn between batch sessions because a SpriteBatch and a ShapeRenderer cannot draw at once;
    // the panel sits under the labels drawn next and is taller in mode 1 to cover five labels
    // instead of three.
    if (mode == 1) {
      ScreenTools.fillRect(shapes, -575.0F, -165.0F, 550.0F, 490.0F);
    } else {
      ScreenTools.fillRect(shapes, -575.0F, 35.0F, 550.0F, 290.0F);
    }

    batch.begin();
    // Labels are drawn pale yellow; the next frame sets the color back to white before the values.
    font.getColor().set(1.0F, 1.0F, 0.5F, 1.0F);
    if (mode == 1) {
      font.draw(batch, strings.get("numInARow"), -550.0F, 300.0F);
      font.draw(batch, strings.get("numRows"), -550.0F, 200.0F);
      font.draw(batch, strings.get("numCols"), -550.0F, 100.0F);
      font.draw(batch, strings.get("cpuDifficulty"), -550.0F, 0.0F);
      font.draw(batch, strings.get("whoGoesFirst"), -550.0F, -100.0F);
    } else {
      font.draw(batch, strings.get("numInARow"), -550.0F, 300.0F);
      font.draw(batch, strings.get("numRows"), -550.0F, 200.0F);
      font.draw(batch, strings.get("numCols"), -550.0F, 100.0F);
    }
    batch.end();

    // A held button is covered by a fill over its bounds in the shape color set in show; at most
    // one of these flags is set, since touchDown sets no more than one.
    if (defaultsPressed)
      ScreenTools.fillRect(shapes, defaultsBounds.x, defaultsBounds.y, defaultsBounds.width, defaultsBounds.height);
    else if (startPressed)
      ScreenTools.fillRect(shapes, startBounds.x, startBounds.y, startBounds.width, startBounds.height);
  }

  @Override
  public final void show()
  {
    // This screen is the only input processor while shown; the shape color is set once here for
    // both the panel and the press overlay.
    Gdx.input.setInputProcessor(this);
    shapes.setColor(0, 0, 0, 0.2F);
    font.setColor(com.badlogic.gdx.graphics.Color.WHITE);
    // The hint is logged whenever the first-time flag is set; this screen does not clear the flag.
    if (settings.firstTime)
      dialogs.logEvent(strings.get("touchTextbox"));
  }

  @Override
  public final void hide() {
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
    // Every key event is consumed, since true is returned for all codes.
    if (keycode == 4) {
      game.setScreen(game.mainMenu);
    }

    return true;
  }

  @Override
  public final boolean touchDown(int x, int y, int pointer, int button)
  {
    // Hit tests run in world units after unprojecting; the else-if order decides which control
    // wins, and at most one flag is set per press.
    Vector3 touchPoint = new Vector3(x, y, 0.0F);
    camera.unproject(touchPoint);

    if (startBounds.contains(touchPoint.x, touchPoint.y))
      startPressed = true;
    else if (numInARowBounds.contains(touchPoint.x, touchPoint.y))
      numInARowPressed = true;
    else if (numRowsBounds.contains(touchPoint.x, touchPoint.y))
      numRowsPressed = true;
    else if (numColsBounds.contains(touchPoint.x, touchPoint.y))
      numColsPressed = true;
    else if (defaultsBounds.contains(touchPoint.x, touchPoint.y))
      defaultsPressed = true;
    else if (mode == 1) {
      // cpuBounds exists only in mode 1, hence the mode check before it.
      if (cpuBounds.contains(touchPoint.x, touchPoint.y))
        cpuDiffPressed = true;
      else if (whoFirstBounds.contains(touchPoint.x, touchPoint.y)) {
        whoFirstPressed = true;
      }
    }
    return true;
  }

  @Override
  public final boolean touchUp(int x, int y, int pointer, int button)
  {
    // Kept in the field, not a local, because this point is read again when a dialog answer
    // arrives.
    touchPoint.set(x, y, 0.0F);
    camera.unproject(touchPoint);

    // Each branch needs both the matching press flag and a release inside the same rectangle, so
    // dragging off a control cancels it.
    if ((startPressed) && (startBounds.contains(touchPoint.x, touchPoint.y))) {
      sound.playClick();
      // A mode other than 1 or 2 leaves the screen unchanged.
      if (mode == 1) {
        game.setScreen(new CPUScreen(game, numInARow, numRows, numCols, cpuDifficulty, playerFirst));
      } else if (mode == 2)
        game.setScreen(new TwoPlayerScreen(game, numInARow, numRows, numCols));
    }
    else if ((numInARowPressed) && (numInARowBounds.contains(touchPoint.x, touchPoint.y))) {
      sound.playClick();
      // The chosen value arrives later in onIndexSelected.
      dialogs.showOptionDialog(this, strings.get("enterNumInARow"), inARowOptions);
    }
    else if ((numRowsPressed) && (numRowsBounds.contains(touchPoint.x, touchPoint.y))) {
      sound.playClick();
      dialogs.showOptionDialog(this, strings.get("enterNumRows"), rowOptions);
    }
    else if ((numColsPressed) && (numColsBounds.contains(touchPoint.x, touchPoint.y))) {
      sound.playClick();
      dialogs.showOptionDialog(this, strings.get("enterNumCols"), colOptions);
    }
    else if ((defaultsPressed) && (defaultsBounds.contains(touchPoint.x, touchPoint.y))) {
      sound.playClick();
      // Defaults are 4 in a row on 6 rows by 7 columns, difficulty 4, player first, each flushed
      // right away.
      numInARow = 4;
      settings.setNumInARow(numInARow).flush();
      numRows = 6;
      settings.setRows(numRows).flush();
      numCols = 7;
      settings.setCols(numCols).flush();
      // The row and column lists follow the in-a-row count back down to 4.
      rowOptions = new String[16 - numInARow + 1];
      colOptions = new String[16 - numInARow + 1];
      for (int j = numInARow; j <= 16; j++) {
        rowOptions[j - numInARow] = String.valueOf(j);
        colOptions[j - numInARow] = String.valueOf(j);
      }
      // Difficulty and turn order are reset in mode 2 as well, where they are not shown.
      cpuDifficulty = 4;
      settings.setDepth(cpuDifficulty).flush();
      playerFirst = true;
      settings.setPlayerFirst(playerFirst).flush();
    } else if (mode == 1) {
      if ((cpuDiffPressed) && (cpuBounds.contains(touchPoint.x, touchPoint.y))) {
        sound.playClick();
        dialogs.showOptionDialog(this, strings.get("enterCPUDiff"), difficultyOptions);
      }
      else if ((whoFirstPressed) && (whoFirstBounds.contains(touchPoint.x, touchPoint.y))) {
        sound.playClick();
        // Who goes first toggles directly, without a dialog.
        playerFirst = (!playerFirst);
        settings.setPlayerFirst(playerFirst).flush();
      }
    }

    // All flags are cleared on every release, so a stale press cannot fire on a later touch.
    whoFirstPressed = false;
    cpuDiffPressed = false;
    defaultsPressed = false;
    startPressed = false;
    numInARowPressed = false;
    numRowsPressed = false;
    numColsPressed = false;
    return true;
  }

  /**
   * index is checked as the chosen value itself against each allowed range, not as a list
   * position; e.g. a 6 for in a row passes the 4 to 8 check. A value out of range only logs the
   * outOfRange string and changes nothing.
   */
  @Override
  public final void onIndexSelected(int index)
  {
    // the last released touch tells which textbox the choice belongs to
    if (numInARowBounds.contains(touchPoint.x, touchPoint.y)) {
      if ((index >= 4) && (index <= 8)) {
        numInARow = index;
        settings.setNumInARow(numInARow).flush();
        // A longer line lifts rows and columns up to it; e.g. with 6 rows, choosing 7 in a row
        // sets rows to 7.
        if (numRows < numInARow) {
          numRows = numInARow;
          settings.setRows(numRows).flush();
        }
        if (numCols < numInARow) {
          numCols = numInARow;
          settings.setCols(numCols).flush();
        }
        // The row and column lists are rebuilt to start at the new line length, so later choices
        // stay valid; e.g. 8 gives 9 entries "8" to "16".
        rowOptions = new String[16 - numInARow + 1];
        colOptions = new String[16 - numInARow + 1];
        int i = 0; for (int j = numInARow; j <= 16; j++) {
          rowOptions[i] = String.valueOf(j);
          i++;
        }

        i = 0; for (int j = numInARow; j <= 16; j++) {
          colOptions[i] = String.valueOf(j);
          i++;
        }
      }
      else {
        dialogs.logEvent(strings.get("outOfRange"));
      }
    }
    else if (numRowsBounds.contains(touchPoint.x, touchPoint.y)) {
      // Rows and columns must lie between the current in-a-row count and 16.
      if ((index >= numInARow) && (index <= 16)) {
        numRows = index;
        settings.setRows(numRows).flush();
      }
      else {
        dialogs.logEvent(strings.get("outOfRange"));
      }
    }
    else if (numColsBounds.contains(touchPoint.x, touchPoint.y)) {
      if ((index >= numInARow) && (index <= 16)) {
        numCols = index;
        settings.setCols(numCols).flush();
      }
      else {
        dialogs.logEvent(strings.get("outOfRange"));
      }
    }
    else if ((mode == 1) && (cpuBounds.contains(touchPoint.x, touchPoint.y))) {
      // Difficulty takes 1 through 9, the same values difficultyOptions offers.
      if ((index > 0) && (index <= 9)) {
        cpuDifficulty = index;
        settings.setDepth(cpuDifficulty).flush();
      }
      else {
        dialogs.logEvent(strings.get("outOfRange"));
      }
    }
  }
}
