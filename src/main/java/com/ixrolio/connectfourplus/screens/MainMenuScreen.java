package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.g2d.k;
import com.badlogic.gdx.graphics.glutils.p;
import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.j;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.h;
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
 * Main menu screen. It draws the falling-piece backdrop, the logo and the menu buttons. A button
 * acts only when a press and the following release both land on it. The play-service buttons in
 * the top-right corner are drawn and hit-tested only while signed in.
 */
public class MainMenuScreen extends j implements ActionListener, UpdateableScreen {

    private Assets assets;
    private ConnectFourGame game;
    private BoardDrawable viewport;
    private k batch;
    private p shapeRenderer;
    private Background backgroundSettings;
    private Sounds audio;
    private GameServices playServices;
    private AndroidHandler platform;
    private Settings settings;
    private h strings;
    private a_2<FallingPiece> pieces;
    private Random random;
    private m redPieceTexture;
    private m yellowPieceTexture;
    private com.badlogic.gdx.graphics.g2d.j cpuButton;
    private com.badlogic.gdx.graphics.g2d.j humanButton;
    private com.badlogic.gdx.graphics.g2d.j scoresButton;
    private com.badlogic.gdx.graphics.g2d.j creditsButton;
    private com.badlogic.gdx.graphics.g2d.j backgroundButton;
    private com.badlogic.gdx.graphics.g2d.j bluetoothButton;
    private com.badlogic.gdx.graphics.g2d.j lanButton;
    private m logo;
    private com.badlogic.gdx.graphics.g2d.j musicButton;
    private com.badlogic.gdx.graphics.g2d.j sfxButton;
    private com.badlogic.gdx.graphics.g2d.j shareButton;
    private com.badlogic.gdx.graphics.g2d.j gameOnButton;
    private com.badlogic.gdx.graphics.g2d.j gameOffButton;
    private com.badlogic.gdx.graphics.g2d.j awardButton;
    private com.badlogic.gdx.graphics.g2d.j inviteButton;
    private com.badlogic.gdx.graphics.g2d.j autoButton;
    private com.badlogic.gdx.graphics.g2d.j inboxButton;
    private com.badlogic.gdx.math.h musicBounds;
    private com.badlogic.gdx.math.h sfxBounds;
    private com.badlogic.gdx.math.h shareBounds;
    private com.badlogic.gdx.math.h bluetoothBounds;
    private com.badlogic.gdx.math.h lanBounds;
    private com.badlogic.gdx.math.h cpuBounds;
    private com.badlogic.gdx.math.h humanBounds;
    private com.badlogic.gdx.math.h scoresBounds;
    private com.badlogic.gdx.math.h creditsBounds;
    private com.badlogic.gdx.math.h backgroundBounds;
    private com.badlogic.gdx.math.h awardBounds;
    private com.badlogic.gdx.math.h inviteBounds;
    private com.badlogic.gdx.math.h autoBounds;
    private com.badlogic.gdx.math.h inboxBounds;
    private com.badlogic.gdx.math.h gameOnBounds;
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

    private float spawnTimer;

    public MainMenuScreen(ConnectFourGame game) {
        this.game = game;
        this.assets = game.assets;
        this.viewport = game.camera;
        this.batch = game.batch;
        this.shapeRenderer = game.shapeRenderer;
        this.audio = game.sounds;
        this.playServices = game.googleApi;
        this.platform = game.androidHandler;
        this.settings = game.settings;
        this.strings = game.bundle;
        this.backgroundSettings = game.background;
        this.pieces = new a_2<>(false, 10);
        // Seeded from the clock, so the falling-piece pattern differs on each launch.
        this.random = new Random(System.currentTimeMillis());
        this.redPieceTexture = assets.getTexture("board/redPiece.png");
        this.yellowPieceTexture = assets.getTexture("board/yellowPiece.png");
        this.cpuButton = assets.getTextureRegion(strings.a("cpuPng"));
        this.humanButton = assets.getTextureRegion(strings.a("humanPng"));
        this.scoresButton = assets.getTextureRegion(strings.a("scoresPng"));
        this.creditsButton = assets.getTextureRegion(strings.a("creditsPng"));
        this.backgroundButton = assets.getTextureRegion(strings.a("backgroundPng"));
        this.awardButton = assets.getTextureRegion(strings.a("award"));
        this.inviteButton = assets.getTextureRegion(strings.a("invite"));
        this.autoButton = assets.getTextureRegion(strings.a("auto"));
        this.inboxButton = assets.getTextureRegion(strings.a("inbox"));
        this.gameOnButton = assets.getTextureRegion(strings.a("gameOn"));
        this.gameOffButton = assets.getTextureRegion(strings.a("gameOff"));
        this.bluetoothButton = assets.getTextureRegion("screen/mainMenu/bluetooth.png");
        this.lanButton = assets.getTextureRegion("screen/mainMenu/lan.png");
        this.shareButton = assets.getTextureRegion("screen/mainMenu/share.png");
        this.logo = assets.getTexture("screen/mainMenu/logo.png");

        // The starting image follows the saved setting, so the button shows the current state as
        // soon as the menu opens.
        if (settings.musicOn) {
            this.musicButton = new com.badlogic.gdx.graphics.g2d.j(assets
                    .getTexture("screen/mainMenu/musicOn.png"));
        } else {
            this.musicButton = new com.badlogic.gdx.graphics.g2d.j(assets
                    .getTexture("screen/mainMenu/musicOff.png"));
        }
        if (settings.sfxOn) {
            this.sfxButton = new com.badlogic.gdx.graphics.g2d.j(assets
                    .getTexture("screen/mainMenu/sfxOn.png"));
        } else {
            this.sfxButton = new com.badlogic.gdx.graphics.g2d.j(assets
                    .getTexture("screen/mainMenu/sfxOff.png"));
        }

        // Top-left cluster: sfx and share sit to the right of music, and bluetooth and lan form a
        // row below it. Each position is derived from the previous button, so moving the music
        // button moves all five.
        musicButton.b(-viewport.j / 2, viewport.k
                / 2 - musicButton.f());
        sfxButton.b(musicButton.c() + musicButton.e(),
                musicButton.d());
        shareButton.b(sfxButton.c() + sfxButton.e(),
                sfxButton.d());
        bluetoothButton.b(musicButton.c(),
                musicButton.d()
                        - bluetoothButton.f());
        lanButton.b(bluetoothButton.c()
                        + bluetoothButton.e(),
                bluetoothButton.d());
        // The centre buttons use fixed world coordinates: two columns at x = -230 and 230, rows
        // 100 apart at y = -35 and -135, and background alone at y = -235.
        cpuButton.c(-230, -35);
        humanButton.c(230, -35);
        creditsButton.c(230, -135);
        scoresButton.c(-230, -135);
        backgroundButton.c(0,
                -235);

        // Top-right cluster, built leftwards and downwards from the game on/off spot. Award and
        // inbox extend to its left, auto sits below it, and invite sits left of auto. The off
        // button reuses the on button's spot because only one of the two is ever drawn.
        gameOnButton.b(viewport.j / 2
                        - gameOnButton.e(),
                viewport.k / 2
                        - gameOnButton.f());
        gameOffButton.b(gameOnButton.c(),
                gameOnButton.d());
        autoButton.b(gameOnButton.c(),
                gameOnButton.d()
                        - autoButton.f());
        inviteButton.b(autoButton.c()
                        - inviteButton.e(),
                autoButton.d());
        awardButton.b(gameOnButton.c()
                        - awardButton.e(),
                gameOnButton.d());
        inboxButton.b(awardButton.c()
                        - inboxButton.e(),
                awardButton.d());

        // Hit tests use these stored bounds, and no button is repositioned after this point.
        // gameOffButton has no bounds of its own, so presses there are tested against gameOnBounds
        // at the same corner.
        this.musicBounds = musicButton.b();
        this.sfxBounds = sfxButton.b();
        this.shareBounds = shareButton.b();
        this.bluetoothBounds = bluetoothButton.b();
        this.lanBounds = lanButton.b();
        this.cpuBounds = cpuButton.b();
        this.humanBounds = humanButton.b();
        this.scoresBounds = scoresButton.b();
        this.creditsBounds = creditsButton.b();
        this.backgroundBounds = backgroundButton.b();
        this.awardBounds = awardButton.b();
        this.autoBounds = autoButton.b();
        this.inviteBounds = inviteButton.b();
        this.inboxBounds = inboxButton.b();
        this.gameOnBounds = gameOnButton.b();
        playServices.init();
    }

    /**
     * Advances the backdrop by one fixed step, whatever the real frame time. A piece spawns each
     * time the timer passes 0.5 s, which is roughly every 30 calls. Subtracting 0.5 instead of
     * zeroing keeps the leftover time so spawns stay evenly spaced.
     */
    @Override
    public final void update() {
        // fixed 60 Hz step
        float delta = 1f / 60f;
        spawnTimer += delta;
        if (spawnTimer > 0.5f) {
            spawnTimer -= 0.5f;
            // x is uniform over [-j/2, j/2). y puts the piece's centre half a width above k/2, so
            // it enters from beyond the edge. The rotation is 0 to 359.
            FallingPiece piece = new FallingPiece(random.nextInt(2) == 1 ? redPieceTexture : yellowPieceTexture,
                    random.nextInt((int)viewport.j) - viewport.j / 2,
                    viewport.k / 2 + FallingPiece.HALF_WIDTH, random.nextInt(360));
            pieces.a(piece);
        }

        for (int i = 0; i < pieces.b; i++) {
            FallingPiece piece = pieces.a(i);
            piece.update();
            // A piece is removed once its top edge has passed below -k/2, that is, fully out of
            // view.
            if (piece.y + FallingPiece.HALF_WIDTH < -viewport.k / 2) {
                pieces.b(i);
            }
        }
    }

    /**
     * Draw order is back to front: background, falling pieces, logo, then buttons. The press
     * highlight is filled with the shape renderer after the sprite pass, so it lies over the
     * pressed button. Only the five centre buttons get a highlight, and only the first touched one
     * in this chain.
     */
    @Override
    public final void render() {
        // 16384 clears the color buffer
        g.g.glClear(16384);

        batch.a();
        backgroundSettings.draw(batch);

        for (FallingPiece piece : pieces) {
            piece.draw(batch);
        }

        // Logo is centred horizontally and raised 200 units above the centre.
        batch.a(logo,
                -logo.b() / 2,
                -logo.k() / 2 + 200);

        musicButton.a(batch);
        sfxButton.a(batch);
        shareButton.a(batch);
        cpuButton.a(batch);
        humanButton.a(batch);
        scoresButton.a(batch);
        creditsButton.a(batch);
        backgroundButton.a(batch);
        bluetoothButton.a(batch);
        lanButton.a(batch);

        // Sign-in state is checked every frame, so the corner switches as soon as it changes.
        if (playServices.isSignedIn()) {
            gameOnButton.a(batch);
            awardButton.a(batch);
            autoButton.a(batch);
            inviteButton.a(batch);
            inboxButton.a(batch);
        } else {
            gameOffButton.a(batch);
        }
        batch.b();

        if (cpuTouched) {
            ScreenTools.fillRect(shapeRenderer,
                    cpuBounds.c,
                    cpuBounds.d,
                    cpuBounds.e,
                    cpuBounds.f);
        } else if (humanTouched) {
            ScreenTools.fillRect(shapeRenderer,
                    humanBounds.c,
                    humanBounds.d,
                    humanBounds.e,
                    humanBounds.f);
        } else if (scoresTouched) {
            ScreenTools.fillRect(shapeRenderer,
                    scoresBounds.c,
                    scoresBounds.d,
                    scoresBounds.e,
                    scoresBounds.f);
        } else if (creditsTouched) {
            ScreenTools.fillRect(shapeRenderer,
                    creditsBounds.c,
                    creditsBounds.d,
                    creditsBounds.e,
                    creditsBounds.f);
        } else if (backgroundTouched) {
            ScreenTools.fillRect(shapeRenderer,
                    backgroundBounds.c,
                    backgroundBounds.d,
                    backgroundBounds.e,
                    backgroundBounds.f);
        }
    }

    /**
     * Input is routed to this screen on each show. The FallingPiece values are static, so they are
     * set again here rather than once in the constructor. HALF_WIDTH is derived from WIDTH, so
     * these two lines must stay in this order.
     */
    @Override
    public final void show() {
        g.d.a(this);
        shapeRenderer.a(0.4f);

        FallingPiece.GRAVITY = 1000;
        FallingPiece.WIDTH = redPieceTexture.b() * 2 / 3;
        FallingPiece.HALF_WIDTH = FallingPiece.WIDTH / 2f;

        // Automatic sign-in happens only when the saved setting asks for it.
        if (settings.loginOnStart) {
            playServices.autoSignIn();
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

    /**
     * This screen is passed as the alert's listener, so a confirmed back press comes back through
     * onConfirm. Every key returns true.
     */
    @Override
    public final boolean a(int keycode) {
        // 4 is the Android back key
        if (keycode == 4) {
            platform.showAlert(this, strings.a("quitMessage"));
        }
        return true;
    }

    /**
     * A press only records which button was hit; the action waits for the release. The first match
     * in this order wins. The gameOnBounds check runs in both sign-in states because one of the
     * two buttons always sits there. The other four play-service buttons are tested only while
     * signed in.
     */
    @Override
    public final boolean a(int screenX, int screenY, int pointer, int button) {
        com.badlogic.gdx.math.j position = new com.badlogic.gdx.math.j(screenX, screenY, 0);
        viewport.a(position);

        if (musicBounds.a(position.a, position.b)) {
            musicTouched = true;
        } else if (sfxBounds.a(position.a, position.b)) {
            sfxTouched = true;
        } else if (shareBounds.a(position.a, position.b)) {
            shareTouched = true;
        } else if (cpuBounds.a(position.a, position.b)) {
            cpuTouched = true;
        } else if (humanBounds.a(position.a, position.b)) {
            humanTouched = true;
        } else if (scoresBounds.a(position.a, position.b)) {
            scoresTouched = true;
        } else if (creditsBounds.a(position.a, position.b)) {
            creditsTouched = true;
        } else if (backgroundBounds.a(position.a, position.b)) {
            backgroundTouched = true;
        } else if (bluetoothBounds.a(position.a, position.b)) {
            bluetoothTouched = true;
        } else if (lanBounds.a(position.a, position.b)) {
            lanTouched = true;
        } else if (gameOnBounds.a(position.a, position.b)) {
            signInTouched = true;
        } else if (playServices.isSignedIn()) {
            if (awardBounds.a(position.a, position.b)) {
                awardTouched = true;
            } else if (autoBounds.a(position.a, position.b)) {
                autoTouched = true;
            } else if (inviteBounds.a(position.a, position.b)) {
                inviteTouched = true;
            } else if (inboxBounds.a(position.a, position.b)) {
                inboxTouched = true;
            }
        }
        return true;
    }

    /**
     * An action fires only when the release lands inside the same button that took the press, so
     * sliding off cancels it. All flags are cleared afterwards, so every press-release pair starts
     * fresh and a stale flag can never fire later.
     */
    @Override
    public final boolean b(int screenX, int screenY, int pointer, int button) {
        com.badlogic.gdx.math.j position = new com.badlogic.gdx.math.j(screenX, screenY, 0);
        viewport.a(position);

        if (musicTouched && musicBounds.a(
                position.a, position.b)) {
            // The new value is stored in memory and in preferences and saved before the audio
            // reacts to it.
            boolean musicOn = !settings.musicOn;
            settings.musicOn = musicOn;
            settings.preferences.a("musicOn", musicOn);
            settings.save();

            if (settings.musicOn) {
                musicButton.l = assets
                        .getTexture("screen/mainMenu/musicOn.png");
                audio.playMusic();
            } else {
                musicButton.l = assets
                        .getTexture("screen/mainMenu/musicOff.png");
                audio.themeMusic.d();
            }

            audio.playClick();
            platform.shareText("select", "music");

        } else if (sfxTouched && sfxBounds.a(
                position.a, position.b)) {
            boolean sfxOn = !settings.sfxOn;
            settings.sfxOn = sfxOn;
            settings.preferences.a("sfxOn", sfxOn);
            settings.save();

            // The click sounds only when sfx has just been turned on, so switching it off is
            // silent.
            if (settings.sfxOn) {
                sfxButton.l = assets
                        .getTexture("screen/mainMenu/sfxOn.png");
                audio.playClick();
            } else {
                sfxButton.l = assets
                        .getTexture("screen/mainMenu/sfxOff.png");
            }
            platform.shareText("select", "sfx");

        } else if (shareTouched && shareBounds.a(
                position.a, position.b)) {
            audio.playClick();
            platform.share();
            platform.shareText("select", "share");

        } else if (cpuTouched && cpuBounds.a(
                position.a, position.b)) {
            audio.playClick();
            game.setScreen(new GameOptionsScreen(game,
                    1));
            platform.shareText("select", "cpu");

        } else if (humanTouched && humanBounds.a(
                position.a, position.b)) {
            audio.playClick();
            game.setScreen(new GameOptionsScreen(game,
                    2));
            platform.shareText("select", "human");

        } else if (scoresTouched && scoresBounds.a(
                position.a, position.b)) {
            audio.playClick();
            platform.showScores();
            platform.shareText("select",
                    "scores");

        } else if (creditsTouched && creditsBounds
                .a(position.a, position.b)) {
            audio.playClick();
            game.setScreen(new CreditsScreen(game));
            platform.shareText("select",
                    "credits");

        } else if (backgroundTouched && backgroundBounds
                .a(position.a, position.b)) {
            audio.playClick();
            platform.applyBackground(backgroundSettings);
            platform.shareText("select",
                    "background");

        } else if (bluetoothTouched && bluetoothBounds
                .a(position.a, position.b)) {
            audio.playClick();
            platform.startBluetooth();
            platform.shareText("select",
                    "bluetooth");

        } else if (lanTouched && lanBounds.a(
                position.a, position.b)) {
            audio.playClick();
            platform.startLan();
            platform.shareText("select",
                    "lan");

        } else if (signInTouched && gameOnBounds
                .a(position.a, position.b)) {
            audio.playClick();
            // One button toggles sign-in. When signed in, the toast is shown before signOut runs;
            // otherwise sign-in is requested.
            if (playServices.isSignedIn()) {
                platform.showToast(strings.a("logOff"));
                playServices.signOut();
                platform.shareText("select",
                        "sign_out");
            } else {
                playServices.signIn();
                platform.shareText("select",
                        "sign_in");
            }

        } else if (playServices.isSignedIn()) {
            if (awardTouched && awardBounds.a(
                    position.a, position.b)) {
                audio.playClick();
                playServices.showAchievements();
                platform.shareText("select",
                        "achievements");

            } else if (autoTouched && autoBounds
                    .a(position.a, position.b)) {
                audio.playClick();
                playServices.startQuickMatch();
                platform.shareText("select",
                        "automatch");

            } else if (inviteTouched && inviteBounds
                    .a(position.a, position.b)) {
                audio.playClick();
                playServices.showInvitePlayers();
                platform.shareText("select",
                        "invite");

            } else if (inboxTouched && inboxBounds
                    .a(position.a, position.b)) {
                audio.playClick();
                playServices.showInvitations();
                platform.shareText("select",
                        "inbox");
            }
        }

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
        // An unrated player who has opened the game 10 or more times gets the rate dialog instead
        // of the other branch.
        if (!settings.hasRated && settings.timesOpened >= 10) {
            platform.showRateDialog();
        } else {
            g.a.d();
        }
    }
}
