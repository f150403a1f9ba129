/*
 * Runs the main menu: a backdrop with game pieces falling from random points above the top edge, a
 * centred logo, a fixed set of buttons, and a dimmed overlay over whichever large mode button is
 * being pressed. The constructor takes shared objects from the game, loads each button image
 * (several by paths read from the string bundle), lays the buttons out against the viewport edges
 * or at fixed centres, and then records each button's bounding rectangle. touchDown turns the
 * touch into world coordinates and sets the flag of the one button hit, and touchUp acts only if
 * the release is inside that same button, then clears every flag. The play-services sign-in state
 * decides which top-right buttons are drawn and which can be pressed, and show must run before
 * update because it sets the static FallingPiece sizes that spawning and culling use.
 */
package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.ixrolio.connectfourplus.board.FallingPiece;
import com.ixrolio.connectfourplus.AndroidHandler;
import com.ixrolio.connectfourplus.Background;
import com.ixrolio.connectfourplus.ConnectFourGame;
import com.ixrolio.connectfourplus.callbacks.ActionListener;
import com.ixrolio.connectfourplus.GameServices;
import com.ixrolio.connectfourplus.assets.Assets;
import com.ixrolio.connectfourplus.Settings;
import com.ixrolio.connectfourplus.Sounds;
import com.ixrolio.connectfourplus.ui.BoardDrawable;

import java.util.Random;

/**
 * Implements ActionListener so it can be passed to the quit alert, which then calls onConfirm.
 */
public class MainMenuScreen extends InputAdapter implements ActionListener, UpdateableScreen {

    private Assets assets;
    private ConnectFourGame game;
    private BoardDrawable viewport;
    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;
    private Background backgroundSettings;
    private Sounds audio;
    private GameServices playServices;
    private AndroidHandler platform;
    private Settings settings;
    private I18NBundle strings;
    /**
     * Pieces now on screen, created with ordered set to false, so removeIndex fills a gap with the
     * last element instead of shifting the rest.
     */
    private Array<FallingPiece> pieces;
    /**
     * Seeded from the clock, so spawn positions, colours and angles differ between runs.
     */
    private Random random;
    private Texture redPieceTexture;
    private Texture yellowPieceTexture;
    private com.badlogic.gdx.graphics.g2d.Sprite cpuButton;
    private com.badlogic.gdx.graphics.g2d.Sprite humanButton;
    private com.badlogic.gdx.graphics.g2d.Sprite scoresButton;
    private com.badlogic.gdx.graphics.g2d.Sprite creditsButton;
    private com.badlogic.gdx.graphics.g2d.Sprite backgroundButton;
    private com.badlogic.gdx.graphics.g2d.Sprite bluetoothButton;
    private com.badlogic.gdx.graphics.g2d.Sprite lanButton;
    private Texture logo;
    private com.badlogic.gdx.graphics.g2d.Sprite musicButton;
    private com.badlogic.gdx.graphics.g2d.Sprite sfxButton;
    private com.badlogic.gdx.graphics.g2d.Sprite shareButton;
    private com.badlogic.gdx.graphics.g2d.Sprite gameOnButton;
    private com.badlogic.gdx.graphics.g2d.Sprite gameOffButton;
    private com.badlogic.gdx.graphics.g2d.Sprite awardButton;
    private com.badlogic.gdx.graphics.g2d.Sprite inviteButton;
    private com.badlogic.gdx.graphics.g2d.Sprite autoButton;
    private com.badlogic.gdx.graphics.g2d.Sprite inboxButton;
    /**
     * Hit areas recorded once in the constructor; no shown code moves the sprites afterwards, so
     * these stay in line with what is drawn.
     */
    private com.badlogic.gdx.math.Rectangle musicBounds;
    private com.badlogic.gdx.math.Rectangle sfxBounds;
    private com.badlogic.gdx.math.Rectangle shareBounds;
    private com.badlogic.gdx.math.Rectangle bluetoothBounds;
    private com.badlogic.gdx.math.Rectangle lanBounds;
    private com.badlogic.gdx.math.Rectangle cpuBounds;
    private com.badlogic.gdx.math.Rectangle humanBounds;
    private com.badlogic.gdx.math.Rectangle scoresBounds;
    private com.badlogic.gdx.math.Rectangle creditsBounds;
    private com.badlogic.gdx.math.Rectangle backgroundBounds;
    private com.badlogic.gdx.math.Rectangle awardBounds;
    private com.badlogic.gdx.math.Rectangle inviteBounds;
    private com.badlogic.gdx.math.Rectangle autoBounds;
    private com.badlogic.gdx.math.Rectangle inboxBounds;
    private com.badlogic.gdx.math.Rectangle gameOnBounds;
    /**
     * Press flags: touchDown sets at most one per press and touchUp clears them all, so a button
     * fires only if the press started on it and the release ends on it; sliding off a button
     * cancels it.
     */
    private boolean musicTouched;
    private boolean sfxTouched;
    private boolean shareTouched;
    private boolean bluetoothTouched;
    private boolean lanTouched;
    private boolean cpuTouched;
    private boolean humanTouched;
    private boolean scoresTouched;
    private boolean creditsTouched;
    private boolean backgroundTouched;
    private boolean awardTouched;
    private boolean inviteTouched;
    private boolean autoTouched;
    private boolean inboxTouched;
    private boolean signInTouched;

    /**
     * Seconds added up since the last spawn; update takes 0.5 off each time a piece is created.
     */
    private float spawnTimer;

    public MainMenuScreen(ConnectFourGame game) {
        this.game = game;
        this.assets = game.assets;
        this.viewport = game.viewport;
        this.batch = game.batch;
        this.shapeRenderer = game.shapes;
        this.audio = game.translator;
        this.playServices = game.googleApi;
        this.platform = game.androidHandler;
        this.settings = game.settings;
        this.strings = game.bundle;
        this.backgroundSettings = game.background;
        // Starts with room for 10 pieces; the Array grows if more are falling at once.
        this.pieces = new Array<>(false, 10);
        this.random = new Random(System.currentTimeMillis());
        this.redPieceTexture = assets.getTexture("board/redPiece.png");
        this.yellowPieceTexture = assets.getTexture("board/yellowPiece.png");
        // Button images whose paths come from the I18NBundle, so a locale's bundle can point to
        // its own artwork.
        this.cpuButton = assets.getTextureRegion(strings.get("cpuPng"));
        this.humanButton = assets.getTextureRegion(strings.get("humanPng"));
        this.scoresButton = assets.getTextureRegion(strings.get("scoresPng"));
        this.creditsButton = assets.getTextureRegion(strings.get("creditsPng"));
        this.backgroundButton = assets.getTextureRegion(strings.get("backgroundPng"));
        this.awardButton = assets.getTextureRegion(strings.get("award"));
        this.inviteButton = assets.getTextureRegion(strings.get("invite"));
        this.autoButton = assets.getTextureRegion(strings.get("auto"));
        this.inboxButton = assets.getTextureRegion(strings.get("inbox"));
        this.gameOnButton = assets.getTextureRegion(strings.get("gameOn"));
        this.gameOffButton = assets.getTextureRegion(strings.get("gameOff"));
        this.bluetoothButton = assets.getTextureRegion("screen/mainMenu/bluetooth.png");
        this.lanButton = assets.getTextureRegion("screen/mainMenu/lan.png");
        this.shareButton = assets.getTextureRegion("screen/mainMenu/share.png");
        this.logo = assets.getTexture("screen/mainMenu/logo.png");

        // The music and sfx icons are picked from the saved settings, so the menu opens showing
        // the current state; touchUp swaps the texture on each toggle.
        if (settings.musicOn) {
            this.musicButton = new com.badlogic.gdx.graphics.g2d.Sprite(assets
                    .getTexture("screen/mainMenu/musicOn.png"));
        } else {
            this.musicButton = new com.badlogic.gdx.graphics.g2d.Sprite(assets
                    .getTexture("screen/mainMenu/musicOff.png"));
        }
        if (settings.sfxOn) {
            this.sfxButton = new com.badlogic.gdx.graphics.g2d.Sprite(assets
                    .getTexture("screen/mainMenu/sfxOn.png"));
        } else {
            this.sfxButton = new com.badlogic.gdx.graphics.g2d.Sprite(assets
                    .getTexture("screen/mainMenu/sfxOff.png"));
        }

        // World coordinates are centred on the origin, so the viewport spans -width/2 to width/2
        // and -height/2 to height/2. For an 800x480 viewport and a 64-unit icon, the music
        // button's lower-left corner is (-400, 176), which puts it flush with the top-left corner.
        musicButton.setPosition(-viewport.viewportWidth / 2, viewport.viewportHeight
                / 2 - musicButton.getHeight());
        // sfx and share continue the top row to the right, each placed against the right edge of
        // the previous button.
        sfxButton.setPosition(musicButton.getX() + musicButton.getWidth(),
                musicButton.getY());
        shareButton.setPosition(sfxButton.getX() + sfxButton.getWidth(),
                sfxButton.getY());
        // Second row: bluetooth sits directly below music, and lan sits to its right.
        bluetoothButton.setPosition(musicButton.getX(),
                musicButton.getY()
                        - bluetoothButton.getHeight());
        lanButton.setPosition(bluetoothButton.getX()
                        + bluetoothButton.getWidth(),
                bluetoothButton.getY());
        // The large mode buttons are centred at fixed world points no matter what size the
        // viewport is: cpu and scores on the left, human and credits on the right, background
        // below them in the middle.
        cpuButton.setCenter(-230, -35);
        humanButton.setCenter(230, -35);
        creditsButton.setCenter(230, -135);
        scoresButton.setCenter(-230, -135);
        backgroundButton.setCenter(0,
                -235);

        // gameOn is pinned to the top-right corner, and gameOff takes the same spot, so
        // gameOnBounds serves as the hit area for whichever of the two is drawn.
        gameOnButton.setPosition(viewport.viewportWidth / 2
                        - gameOnButton.getWidth(),
                viewport.viewportHeight / 2
                        - gameOnButton.getHeight());
        gameOffButton.setPosition(gameOnButton.getX(),
                gameOnButton.getY());
        // auto goes directly below gameOn and invite to its left, while award goes left of gameOn
        // and inbox left of award, building a 2x3 block that grows leftward from the corner.
        autoButton.setPosition(gameOnButton.getX(),
                gameOnButton.getY()
                        - autoButton.getHeight());
        inviteButton.setPosition(autoButton.getX()
                        - inviteButton.getWidth(),
                autoButton.getY());
        awardButton.setPosition(gameOnButton.getX()
                        - awardButton.getWidth(),
                gameOnButton.getY());
        inboxButton.setPosition(awardButton.getX()
                        - inboxButton.getWidth(),
                awardButton.getY());

        // Read only after every setPosition and setCenter call above, so each rectangle matches
        // the final drawn position.
        this.musicBounds = musicButton.getBoundingRectangle();
        this.sfxBounds = sfxButton.getBoundingRectangle();
        this.shareBounds = shareButton.getBoundingRectangle();
        this.bluetoothBounds = bluetoothButton.getBoundingRectangle();
        this.lanBounds = lanButton.getBoundingRectangle();
        this.cpuBounds = cpuButton.getBoundingRectangle();
        this.humanBounds = humanButton.getBoundingRectangle();
        this.scoresBounds = scoresButton.getBoundingRectangle();
        this.creditsBounds = creditsButton.getBoundingRectangle();
        this.backgroundBounds = backgroundButton.getBoundingRectangle();
        this.awardBounds = awardButton.getBoundingRectangle();
        this.autoBounds = autoButton.getBoundingRectangle();
        this.inviteBounds = inviteButton.getBoundingRectangle();
        this.inboxBounds = inboxButton.getBoundingRectangle();
        this.gameOnBounds = gameOnButton.getBoundingRectangle();
        playServices.clearAdBackground();
    }

    @Override
    public final void update() {
        // fixed 60 Hz step
        float delta = 1f / 60f;
        // Subtracting 0.5 rather than resetting to zero keeps the leftover time, so spawns stay at
        // about two per second without drifting.
        spawnTimer += delta;
        if (spawnTimer > 0.5f) {
            spawnTimer -= 0.5f;
            // Red or yellow with even odds. x is a whole number from -width/2 up to width/2 - 1
            // (for width 800, from -400 to 399). y is half a piece above the top edge, so each
            // piece enters from off screen. The start angle is 0 to 359.
            FallingPiece piece = new FallingPiece(random.nextInt(2) == 1 ? redPieceTexture : yellowPieceTexture,
                    random.nextInt((int)viewport.viewportWidth) - viewport.viewportWidth / 2,
                    viewport.viewportHeight / 2 + FallingPiece.HALF_WIDTH, random.nextInt(360));
            pieces.add(piece);
        }

        for (int i = 0; i < pieces.size; i++) {
            FallingPiece piece = pieces.get(i);
            piece.update();
            // A piece is dropped once its top edge (y plus HALF_WIDTH) is below the bottom of the
            // viewport, meaning it is fully out of view.
            if (piece.y + FallingPiece.HALF_WIDTH < -viewport.viewportHeight / 2) {
                pieces.removeIndex(i);
                // removeIndex moves the last piece into this slot, so it is updated next
                i--;
            }
        }
    }

    @Override
    public final void render() {
        // 16384 clears the color buffer
        Gdx.gl.glClear(16384);

        // Draw order sets layering: background first, then falling pieces, then logo and buttons,
        // so pieces pass behind the menu.
        batch.begin();
        backgroundSettings.draw(batch);

        for (FallingPiece piece : pieces) {
            piece.draw(batch);
        }

        // The logo is centred horizontally, with its centre 200 units above the origin;
        // getWidth()/2 is integer division.
        batch.draw(logo,
                -logo.getWidth() / 2,
                -logo.getHeight() / 2 + 200);

        musicButton.draw(batch);
        sfxButton.draw(batch);
        shareButton.draw(batch);
        cpuButton.draw(batch);
        humanButton.draw(batch);
        scoresButton.draw(batch);
        creditsButton.draw(batch);
        backgroundButton.draw(batch);
        bluetoothButton.draw(batch);
        lanButton.draw(batch);

        // When signed in, the five online buttons are drawn; when not, only gameOff is drawn in
        // the corner they share with gameOn.
        if (playServices.isSignedIn()) {
            gameOnButton.draw(batch);
            awardButton.draw(batch);
            autoButton.draw(batch);
            inviteButton.draw(batch);
            inboxButton.draw(batch);
        } else {
            gameOffButton.draw(batch);
        }
        batch.end();

        // The overlay is drawn after batch.end() so the shape renderer never runs while the sprite
        // batch is open. Only the five large mode buttons get it, and at most one at a time,
        // because touchDown sets a single flag. The 40% black colour is set in show.
        if (cpuTouched) {
            ScreenTools.fillRect(shapeRenderer,
                    cpuBounds.x,
                    cpuBounds.y,
                    cpuBounds.width,
                    cpuBounds.height);
        } else if (humanTouched) {
            ScreenTools.fillRect(shapeRenderer,
                    humanBounds.x,
                    humanBounds.y,
                    humanBounds.width,
                    humanBounds.height);
        } else if (scoresTouched) {
            ScreenTools.fillRect(shapeRenderer,
                    scoresBounds.x,
                    scoresBounds.y,
                    scoresBounds.width,
                    scoresBounds.height);
        } else if (creditsTouched) {
            ScreenTools.fillRect(shapeRenderer,
                    creditsBounds.x,
                    creditsBounds.y,
                    creditsBounds.width,
                    creditsBounds.height);
        } else if (backgroundTouched) {
            ScreenTools.fillRect(shapeRenderer,
                    backgroundBounds.x,
                    backgroundBounds.y,
                    backgroundBounds.width,
                    backgroundBounds.height);
        }
    }

    @Override
    public final void show() {
        // Takes all input while the menu is visible; the overlay colour set next is what render's
        // fillRect calls use.
        Gdx.input.setInputProcessor(this);
        shapeRenderer.setColor(0, 0, 0, 0.4f);

        // These statics are shared by every FallingPiece and are read in update when spawning and
        // culling, so they must be set before the first update.
        FallingPiece.GRAVITY = 1000;
        // Integer arithmetic: a 96-pixel texture gives WIDTH 64 and HALF_WIDTH 32.0, so falling
        // pieces are drawn at two thirds of the texture size.
        FallingPiece.WIDTH = redPieceTexture.getWidth() * 2 / 3;
        FallingPiece.HALF_WIDTH = FallingPiece.WIDTH / 2f;

        // Signs in automatically only if the saved settings ask for it.
        if (settings.loginOnStart) {
            playServices.signIn();
        }
    }

    @Override
    public final void hide() {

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
        // 4 is the Android back key
        if (keycode == 4) {
            // The alert gets this screen as its listener, so confirming it calls onConfirm.
            // Returning true for every key marks all key events as handled.
            platform.showAlert(this, strings.get("quitMessage"));
        }
        return true;
    }

    @Override
    public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // unproject maps screen pixels (y pointing down) into the viewport's centred world
        // coordinates, where the bounds rectangles live.
        com.badlogic.gdx.math.Vector3 position = new com.badlogic.gdx.math.Vector3(screenX, screenY, 0);
        viewport.unproject(position);

        // The first matching button wins, and only one flag is set per press, so the order of this
        // chain decides which button gets a press that lands where rectangles overlap.
        if (musicBounds.contains(position.x, position.y)) {
            musicTouched = true;
        } else if (sfxBounds.contains(position.x, position.y)) {
            sfxTouched = true;
        } else if (shareBounds.contains(position.x, position.y)) {
            shareTouched = true;
        } else if (cpuBounds.contains(position.x, position.y)) {
            cpuTouched = true;
        } else if (humanBounds.contains(position.x, position.y)) {
            humanTouched = true;
        } else if (scoresBounds.contains(position.x, position.y)) {
            scoresTouched = true;
        } else if (creditsBounds.contains(position.x, position.y)) {
            creditsTouched = true;
        } else if (backgroundBounds.contains(position.x, position.y)) {
            backgroundTouched = true;
        } else if (bluetoothBounds.contains(position.x, position.y)) {
            bluetoothTouched = true;
        } else if (lanBounds.contains(position.x, position.y)) {
            lanTouched = true;
        } else if (gameOnBounds.contains(position.x, position.y)) {
            signInTouched = true;
        } else if (playServices.isSignedIn()) {
            if (awardBounds.contains(position.x, position.y)) {
                awardTouched = true;
            } else if (autoBounds.contains(position.x, position.y)) {
                autoTouched = true;
            } else if (inviteBounds.contains(position.x, position.y)) {
                inviteTouched = true;
            } else if (inboxBounds.contains(position.x, position.y)) {
                inboxTouched = true;
            }
        }
        return true;
    }

    @Override
    public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
        com.badlogic.gdx.math.Vector3 position = new com.badlogic.gdx.math.Vector3(screenX, screenY, 0);
        viewport.unproject(position);

        // Flips the music setting, saves it under "musicOn" and flushes right away, then swaps the
        // icon and starts the music or stops the theme.
        if (musicTouched && musicBounds.contains(
                position.x, position.y)) {
            boolean musicOn = !settings.musicOn;
            settings.musicOn = musicOn;
            settings.prefs.putBoolean("musicOn", musicOn);
            settings.flush();

            if (settings.musicOn) {
                Texture texture = assets
                        .getTexture("screen/mainMenu/musicOn.png");
                musicButton.setTexture(texture);
                audio.playMusic();
            } else {
                Texture texture = assets
                        .getTexture("screen/mainMenu/musicOff.png");
                musicButton.setTexture(texture);
                audio.themeMusic.stop();
            }

            audio.playClick();
            platform.shareText("select", "music");

        } else if (sfxTouched && sfxBounds.contains(
                position.x, position.y)) {
            // Flips and saves the sfx setting the same way; the click is played only in the
            // turned-on branch.
            boolean sfxOn = !settings.sfxOn;
            settings.sfxOn = sfxOn;
            settings.prefs.putBoolean("sfxOn", sfxOn);
            settings.flush();

            if (settings.sfxOn) {
                Texture texture = assets
                        .getTexture("screen/mainMenu/sfxOn.png");
                sfxButton.setTexture(texture);
                audio.playClick();
            } else {
                Texture texture = assets
                        .getTexture("screen/mainMenu/sfxOff.png");
                sfxButton.setTexture(texture);
            }
            platform.shareText("select", "sfx");

        } else if (shareTouched && shareBounds.contains(
                position.x, position.y)) {
            audio.playClick();
            platform.showProgress();
            platform.shareText("select", "share");

        } else if (cpuTouched && cpuBounds.contains(
                position.x, position.y)) {
            audio.playClick();
            // The second argument tells GameOptionsScreen the mode: 1 from the cpu button, 2 from
            // the human button.
            game.setScreen(new GameOptionsScreen(game,
                    1));
            platform.shareText("select", "cpu");

        } else if (humanTouched && humanBounds.contains(
                position.x, position.y)) {
            audio.playClick();
            game.setScreen(new GameOptionsScreen(game,
                    2));
            platform.shareText("select", "human");

        } else if (scoresTouched && scoresBounds.contains(
                position.x, position.y)) {
            audio.playClick();
            platform.showScores();
            platform.shareText("select",
                    "scores");

        } else if (creditsTouched && creditsBounds
                .contains(position.x, position.y)) {
            audio.playClick();
            game.setScreen(new CreditsScreen(game));
            platform.shareText("select",
                    "credits");

        } else if (backgroundTouched && backgroundBounds
                .contains(position.x, position.y)) {
            audio.playClick();
            platform.applyBackground(backgroundSettings);
            platform.shareText("select",
                    "background");

        } else if (bluetoothTouched && bluetoothBounds
                .contains(position.x, position.y)) {
            audio.playClick();
            platform.startGame();
            platform.shareText("select",
                    "bluetooth");

        } else if (lanTouched && lanBounds.contains(
                position.x, position.y)) {
            audio.playClick();
            platform.openAchievements();
            platform.shareText("select",
                    "lan");

        } else if (signInTouched && gameOnBounds
                .contains(position.x, position.y)) {
            audio.playClick();
            // One button toggles sign-in: signed in shows the logOff toast and signs out,
            // otherwise it signs in.
            if (playServices.isSignedIn()) {
                platform.showToast(strings.get("logOff"));
                playServices.signOut();
                platform.shareText("select",
                        "sign_out");
            } else {
                playServices.signIn();
                platform.shareText("select",
                        "sign_in");
            }

        } else if (playServices.isSignedIn()) {
            if (awardTouched && awardBounds.contains(
                    position.x, position.y)) {
                audio.playClick();
                playServices.showLeaderboards();
                platform.shareText("select",
                        "achievements");

            } else if (autoTouched && autoBounds
                    .contains(position.x, position.y)) {
                audio.playClick();
                playServices.quickMatch();
                platform.shareText("select",
                        "automatch");

            } else if (inviteTouched && inviteBounds
                    .contains(position.x, position.y)) {
                audio.playClick();
                playServices.showInvitePlayers();
                platform.shareText("select",
                        "invite");

            } else if (inboxTouched && inboxBounds
                    .contains(position.x, position.y)) {
                audio.playClick();
                playServices.showInvitations();
                platform.shareText("select",
                        "inbox");
            }
        }

        // Every flag is cleared after any release, whether or not an action ran, so a cancelled
        // press can't fire on a later touch.
        musicTouched = false;
        sfxTouched = false;
        shareTouched = false;
        cpuTouched = false;
        humanTouched = false;
        scoresTouched = false;
        creditsTouched = false;
        backgroundTouched = false;
        awardTouched = false;
        inviteTouched = false;
        autoTouched = false;
        inboxTouched = false;
        signInTouched = false;
        bluetoothTouched = false;
        lanTouched = false;
        return true;
    }

    @Override
    public final void onConfirm() {
        // Exits only if the player has rated or has opened the app fewer than 10 times; otherwise
        // it calls hideProgress and the app stays open.
        if (!settings.hasRated && settings.timesOpened >= 10) {
            platform.hideProgress();
        } else {
            Gdx.app.exit();
        }
    }
}
