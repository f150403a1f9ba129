/*
 * Runs a local two-player game on one shared board. Taps go through the gesture detector: on the
 * undo or reset button they undo a move or reset the board view, elsewhere they drop a piece for
 * the current player, and after the game ends a second tap within 500 ms returns to the menu.
 * Pinch and pan gestures change the board's zoom and offset. In this class gameState changes only
 * through checkGameOver after a successful drop, and currentPlayer flips between 1 and 2 after
 * each move that does not end the game. The back key opens a confirm dialog whose onConfirm goes
 * to the options screen.
 */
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

/**
 * An implementation of a local, two-player game of ConnectFour
 */

public class TwoPlayerScreen extends InputAdapter implements ActionListener, UpdateableScreen {
	private ConnectFourGame game;
	private Assets assets;
	private BoardDrawable viewport;
	private SpriteBatch batch;
	private ShapeRenderer shapeRenderer;
	private Sounds audio;
	private GameServices services;
	private AndroidHandler dialogs;
	private Settings settings;
	private BitmapFont font;
	private I18NBundle bundle;
	private GlyphLayout layout;
	private Background background;

	private Sprite undoButton;
	private Sprite resetButton;

	private Rectangle undoBounds;
	private Rectangle resetBounds;

	GameBoard board;
	/**
	 * 0 while play runs (the int default), 1 after a win, 2 after a tie; once nonzero, taps only
	 * lead back to the menu.
	 */
	int gameState;
	/**
	 * Always 1 or 2: the player whose piece the next valid tap drops.
	 */
	private int currentPlayer;
	/**
	 * Starts at 0, so the first tap after the game ends is stored and never counts as a double
	 * tap.
	 */
	private long lastTapTime;

	public TwoPlayerScreen(ConnectFourGame game, int rows, int columns, int connect) {
		this.game = game;
		assets = game.assets;
		viewport = game.viewport;
		batch = game.batch;
		shapeRenderer = game.shapes;
		audio = game.translator;
		services = game.googleApi;
		dialogs = game.androidHandler;
		settings = game.settings;
		font = assets.getFont("font/arial_50.fnt");
		bundle = game.bundle;
		layout = game.stage;
		background = game.background;
		this.undoButton = assets.getTextureRegion("screen/game/undo.png");
		this.resetButton = assets.getTextureRegion("screen/game/reset_board.png");
		// The viewport is centred on the origin, so -viewportWidth / 2 is the left edge; undo sits
		// in the top-left corner and reset directly below it.
		undoButton.setPosition(-viewport.viewportWidth / 2,
				viewport.viewportHeight / 2 - undoButton.getHeight());
		resetButton.setPosition(-viewport.viewportWidth / 2,
				undoButton.getY() - resetButton.getHeight());
		// Hit areas are taken once from the sprites' current positions, so they would not follow a
		// sprite moved later.
		this.undoBounds = undoButton.getBoundingRectangle();
		this.resetBounds = resetButton.getBoundingRectangle();
		board = new GameBoard(assets, audio, viewport, rows, columns, connect);
		// Player one always moves first.
		this.currentPlayer = 1;
	}

	@Override
	public final void update() {
		board.update();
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
		// Draw board
		board.draw(batch);
		// Draw buttons
		batch.begin();
		undoButton.draw(batch);
		resetButton.draw(batch);
		batch.end();
		// Draw whose turn it is
		if (currentPlayer == 1) {
			ScreenTools.drawLabelBox(layout, batch, shapeRenderer, bundle.get("playerOnesTurn"), viewport.viewportHeight / 2 - 25, font);
		} else {
			ScreenTools.drawLabelBox(layout, batch, shapeRenderer, bundle.get("playerTwosTurn"), viewport.viewportHeight / 2 - 25, font);
		}
		// Show winner if there is one
		if (gameState == 1) {
			// currentPlayer is not flipped after a winning move, so it still names the winner
			// here.
			ScreenTools.drawLabelBox(layout, batch, shapeRenderer,
					bundle.format("gameOver", (currentPlayer == 1)? bundle.get("playerOne") : bundle.get("playerTwo")), 100, font);
		} else if (gameState == 2) {
			ScreenTools.drawLabelBox(layout, batch, shapeRenderer, bundle.get("tiedGame"), 100, font);
		}
	}

	/**
	 * Registers the touch and gesture input of this screen.
	 */
	@Override
	public final void show() {
		InputMultiplexer inputMux = new InputMultiplexer();
		inputMux.addProcessor(new GestureDetector(new GestureDetector.GestureAdapter() {
			@Override
			public final boolean tap(float x, float y, int count, int button) {
				Vector3 touchPoint = new Vector3(x, y, 0);
				viewport.unproject(touchPoint);
				if (gameState == 1 || gameState == 2) {
					audio.playClick();
					// A double tap returns to the menu
					if (lastTapTime + 500 > System.currentTimeMillis()) {
						game.maybeShowAd();
						game.setScreen(game.mainMenu);
					} else {
						lastTapTime = System.currentTimeMillis();
					}
				} else if (undoBounds.contains(touchPoint.x, touchPoint.y)){
					audio.playClick();
					// Undo is only offered when moveCount exceeds 1; removing one move hands the
					// turn back to the other player.
					if (board.moveCount() > 1) {
						board.undoMove();
						currentPlayer = (currentPlayer == 1)? 2 : 1;
					}
				} else if (resetBounds.contains(touchPoint.x, touchPoint.y)){
					audio.playClick();
					board.resetView();
				} else {
					// Translate the click on the screen to a column on the board.
					// If it was not a valid click then columnAt will return -1
					int col = board.columnAt(touchPoint.x, touchPoint.y);
					if (col != -1) {
						// When dropPiece reports failure, the same player keeps the turn.
						boolean success = board.dropPiece(col, currentPlayer);
						if (success) {
							// Check for winner
							boolean endGame = checkGameOver();
							if (endGame) {
								// Count a win for the player who moved last, a tie in column 0
								settings.recordScore(0, (gameState == 1) ? currentPlayer : 0).flush();
							} else {
								// Continue turn cycle
								currentPlayer = (currentPlayer == 1)? 2 : 1;
							}
						}
					}
				}
				return true;
			}

			@Override
			public final boolean zoom(float pinchDistance, float initialPinchDistance) {
				// Ratio of start to current distance: spreading fingers from 200 to 400 gives 0.5,
				// pinching to 100 gives 2.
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
				// Touch deltas are y-down while the world is y-up, so deltaY is negated.
				board.pan(deltaX, -deltaY);
				return true;
			}
		}));
		// Added after the gesture detector so key events, which the detector does not handle,
		// reach keyDown.
		inputMux.addProcessor(this);
		Gdx.input.setInputProcessor(inputMux);
		services.setBannerVisible(false);
		// Semi-transparent black used for the boxes behind the status labels.
		shapeRenderer.setColor(0, 0, 0, 0.4f);
		font.setColor(Color.WHITE);
		// The instructions are shown only once; clearFirstTime plus flush persists that they were
		// seen.
		if (settings.firstTime == true) {
			dialogs.logEvent(bundle.get("board_instructions"));
			settings.clearFirstTime().flush();
		}
	}

	@Override
	public final void hide() {
		services.setBannerVisible(true);
		board.applyProjection(batch, shapeRenderer);
	}

	@Override
	public final void pause() {
		audio.pauseMusic();
	}

	@Override
	public final void resume () {
		audio.playMusic();
	}

	@Override
	public final boolean keyDown(int i) {
		if(i == 4) { // Back key
			dialogs.showAlert(this, bundle.get("returnToOptions"));
		}
		return true;
	}

	/**
	 * checkWinner's result is read as: above 0 a win, 0 a tie, below 0 the game goes on; the local
	 * gameState shadows the field. Returns true only when the game ended.
	 */
	private boolean checkGameOver() {
		boolean success = true;
		int gameState = board.checkWinner();
		if (gameState > 0) {
			this.gameState = 1;
		} else if (gameState == 0) {
			this.gameState = 2;
		} else {
			success = false;
		}
		return success;
	}

	@Override
	public final void onConfirm() {
		game.maybeShowAd();
		game.setScreen(new GameOptionsScreen(game, 2));
	}
}
