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
import com.ixrolio.connectfourplus.ai.MoveChooser;
import com.ixrolio.connectfourplus.assets.Assets;
import com.ixrolio.connectfourplus.board.GameBoard;
import com.ixrolio.connectfourplus.callbacks.ActionListener;
import com.ixrolio.connectfourplus.ui.BoardDrawable;

/**
 * A local game against the CPU. The human plays 1 when going first and 2 otherwise; the CPU's
 * column is chosen on a background thread and dropped on the render thread.
 */

public class CPUScreen extends InputAdapter implements ActionListener, UpdateableScreen {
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

	private Sprite resetButton;

	private Rectangle resetBounds;

	GameBoard board;
	/**
	 * Paused and resumed by AndroidLauncher while the activity is stopped.
	 */
	public MoveChooser cpuAi;
	/**
	 * 0 while playing, 1 after a win and 2 after a tie. A nonzero value leaves only double-tap
	 * handling active.
	 */
	int gameState;
	/**
	 * 1 or 2, and player 1 starts. After a winning move it is not toggled, so it still names the
	 * winner.
	 */
	private int currentPlayer;
	private int humanPlayer;
	private int cpuPlayer;
	private int difficulty;
	private long lastTapTime;

	public CPUScreen(ConnectFourGame game, int numInARow, int numRows, int numCols, int difficulty, boolean playerFirst) {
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
		this.resetButton = assets.getTextureRegion("screen/game/reset_board.png");
		resetButton.setPosition(-viewport.viewportWidth / 2,
				viewport.viewportHeight / 2 - resetButton.getHeight());
		this.resetBounds = resetButton.getBoundingRectangle();
		board = new GameBoard(assets, audio, viewport, numInARow, numRows, numCols);
		this.difficulty = difficulty;
		humanPlayer = playerFirst ? 1 : 2;
		cpuPlayer = playerFirst ? 2 : 1;
		this.currentPlayer = 1;
		cpuAi = new MoveChooser(dialogs, board, difficulty, humanPlayer, cpuPlayer);
		if (currentPlayer == cpuPlayer) {
			startCpu();
		}
	}

	@Override
	public final void update() {
		board.update();
	}

	/**
	 * Draws the background, the board, the button and the status labels.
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
		// Draw button
		batch.begin();
		resetButton.draw(batch);
		batch.end();
		// Draw whose turn it is
		if (currentPlayer == humanPlayer) {
			ScreenTools.drawLabelBox(layout, batch, shapeRenderer, bundle.get("yourTurn"), viewport.viewportHeight / 2 - 25, font);
		} else {
			ScreenTools.drawLabelBox(layout, batch, shapeRenderer, bundle.get("waiting"), viewport.viewportHeight / 2 - 25, font);
		}
		// Show winner if there is one
		if (gameState == 1) {
			ScreenTools.drawLabelBox(layout, batch, shapeRenderer,
					bundle.format("gameOver", (currentPlayer == humanPlayer)? bundle.get("player") : bundle.get("cpu")), 100, font);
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
				} else if (resetBounds.contains(touchPoint.x, touchPoint.y)) {
					audio.playClick();
					board.resetView();
				} else if (currentPlayer == humanPlayer) {
					// If it was not a valid click then columnAt will return -1
					int col = board.columnAt(touchPoint.x, touchPoint.y);
					if (col != -1 && board.dropPiece(col, humanPlayer)) {
						if (!checkGameOver()) {
							currentPlayer = cpuPlayer;
							startCpu();
						}
					}
				}
				return true;
			}

			@Override
			public final boolean zoom(float initialDistance, float distance) {
				float zoom = distance / initialDistance;
				if (board.isPinchDistance(initialDistance)) {
					board.setZoom(zoom);
				} else {
					board.beginPinch(initialDistance);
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
		services.setBannerVisible(false);
		shapeRenderer.setColor(0, 0, 0, 0.4f);
		font.setColor(Color.WHITE);
		if (settings.firstTime) {
			dialogs.logEvent(bundle.get("board_instructions"));
			settings.clearFirstTime().flush();
		}
	}

	@Override
	public final void hide() {
		stopCpu();
		services.setBannerVisible(true);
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
		if (keycode == Input.Keys.BACK) {
			dialogs.showAlert(this, bundle.get("returnToOptions"));
		}
		return true;
	}

	/**
	 * Chooses the CPU's column off the render thread and drops it on the render thread. -1 means
	 * the search was cancelled, and nothing is dropped.
	 */
	private void startCpu() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int column = cpuAi.chooseMove();
				if (column != -1) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// A move that arrives after the screen was left is dropped nowhere.
							if (!cpuAi.cancelled && board.dropPiece(column, cpuPlayer)) {
								if (!checkGameOver()) {
									currentPlayer = humanPlayer;
								}
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Cancels the CPU's search; a paused search is released so it can end.
	 */
	public final void stopCpu() {
		cpuAi.cancelled = true;
		cpuAi.paused = false;
	}

	/**
	 * Counts a finished game in the scores row of the difficulty: column 0 when the player won, 1
	 * when the player lost and 2 for a tie.
	 */
	private boolean checkGameOver() {
		int winner = board.checkWinner();
		if (winner > 0) {
			gameState = 1;
			settings.recordScore(difficulty, (winner == humanPlayer) ? 0 : 1).flush();
		} else if (winner == 0) {
			gameState = 2;
			settings.recordScore(difficulty, 2).flush();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public final void onConfirm() {
		game.maybeShowAd();
		// Returns to the options screen in CPU mode.
		game.setScreen(new GameOptionsScreen(game, 1));
	}
}
