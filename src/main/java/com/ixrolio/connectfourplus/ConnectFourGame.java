/*
 * libGDX game root that sizes a camera centred on the origin, creates the shared renderers,
 * settings and assets, and then hands control to a loading screen. Platform access goes through
 * googleApi and androidHandler, which the host must set before create(). Each setScreen call
 * reports the new screen's class name. render drives the current screen with fixed 1/60 s updates
 * followed by one draw, so any screen set here must be an UpdateableScreen. dispose saves the
 * sign-in state and frees native resources.
 */
package com.ixrolio.connectfourplus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.ixrolio.connectfourplus.assets.Assets;
import com.ixrolio.connectfourplus.screens.LoadingScreen;
import com.ixrolio.connectfourplus.screens.MainMenuScreen;
import com.ixrolio.connectfourplus.screens.UpdateableScreen;
import com.ixrolio.connectfourplus.ui.BoardDrawable;
import com.ixrolio.connectfourplus.ui.Bounds;
import com.ixrolio.connectfourplus.ui.Position;

public final class ConnectFourGame extends com.badlogic.gdx.Game {

    private final static float UPDATE_TIME = 1 / 60f;

    private float accumulator;

    /**
     * Counts calls to maybeShowAd, not rendered frames, and wraps back to 0 at 5.
     */
    private int frameCounter;

    public GameServices googleApi;
    
    public AndroidHandler androidHandler;
    
    public MainMenuScreen mainMenu;

    public com.badlogic.gdx.utils.I18NBundle bundle;
    
    public GlyphLayout stage;
    
    public BoardDrawable viewport;
    
    public SpriteBatch batch;
    
    public ShapeRenderer shapes;

    public Settings settings;
    
    public Sounds translator;
    
    public Background background;

    public Assets assets;

    @Override
    public final void create() {
        if ((googleApi == null) || (androidHandler == null)) {
            throw new RuntimeException(
                    "You need to initialize GoogleApiHandler and AndroidHandler");
        }
        // Use the screen size if it lies within the bounds, else fit a size of the same aspect ratio.
        Bounds bounds = new Bounds();
        Position size = null;
        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();
        if ((width >= bounds.minX)
                && (width <= bounds.maxX)
                && (height >= bounds.minY)
                && (height <= bounds.maxY)) {
            size = new Position(width, height);
        } else {
            // For a 2000x1000 screen the ratio is 2, so the first candidate is maxX wide by maxX /
            // 2 high and the second is minX by minX / 2. If neither fits, the minX by minY
            // fallback ignores the screen's aspect ratio.
            float ratio = width / height;
            float minRatio = bounds.minX / width * width / ratio;
            float maxRatio = (bounds.maxX / width * width) / ratio;
            if (bounds.contains(bounds.maxX / width * width, maxRatio)) {
                size = new Position(bounds.maxX / width * width, maxRatio);
            } else {
                if (bounds.contains(bounds.minX / width * width, minRatio)) {
                    size = new Position(bounds.minX / width * width, minRatio);
                } else {
                    size = new Position(bounds.minX, bounds.minY);
                }
            }
        }
        this.viewport = new BoardDrawable(size);
        
        Position boardSize = viewport.position;

        float boardRatio = boardSize.x / boardSize.y;
        float ratio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        // Stretches the board along one axis to match the screen's aspect ratio. For an 800x480
        // board on a 1920x1080 screen, 1.78 > 1.67, so the view is about 853 wide and 480 high; a
        // narrower screen keeps the width and grows taller instead.
        float virtualWidth = !(ratio > boardRatio) && !(Math.abs(
                ratio - boardRatio) < 0.01f) ? boardSize.x
                : boardSize.y * ratio;
        boardSize = viewport.position;
        boardRatio = boardSize.x / boardSize.y;
        ratio = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        float virtualHeight = !(ratio > boardRatio) && !(Math.abs(
                ratio - boardRatio) < 0.01f) ? boardSize.x / ratio
                : boardSize.y;

        // The camera is updated first at the half-size position and then at the origin. Only the
        // second state is used, so world (0,0) lands at the screen centre.
        viewport.up.set(0,1,0);
        viewport.direction.set(0,0,-1);
        ((Camera) viewport).position.set(viewport.zoom*virtualWidth/2, viewport.zoom*virtualHeight/2, 0);
        viewport.viewportWidth = virtualWidth;
        viewport.viewportHeight = virtualHeight;
        viewport.update();
        ((Camera) viewport).position.set(0, 0, 0);
        viewport.update();
        
        this.batch = new SpriteBatch();
        // The projections are copied from the camera only once, so any later camera change needs
        // them set again.
        this.batch.setProjectionMatrix(viewport.combined);
        
        this.shapes = new ShapeRenderer();
        this.shapes.setProjectionMatrix(viewport.combined);
        this.shapes.getColor().set(com.badlogic.gdx.graphics.Color.BLACK);

        loadBundle();

        assets = new Assets(bundle);
        
        settings = new Settings();
        stage = new GlyphLayout();

        Gdx.input.setCatchBackKey(true);
        // OpenGL clamps colour components to 1, so this clears to opaque white.
        Gdx.gl.glClearColor(255f, 255f, 255f, 255f);

        // Launches are only counted until the player has rated.
        if (!settings.hasRated) {
            settings.setTimesOpened(settings.timesOpened+1).flush();
        }

        setScreen(new LoadingScreen(this));
    }


    @Override
    public final void render() {
        float deltaTime = Gdx.graphics.getDeltaTime();

        // Fixed-step updates, capped so a long frame does not run too many steps.
        accumulator += deltaTime;
        // A 0.5 s stall is cut to 0.1 s, which gives six updates. A 0.04 s frame gives two updates
        // and carries about 0.0067 s into the next frame.
        if (accumulator > UPDATE_TIME*6) {
            accumulator = UPDATE_TIME*6;
        }
        
        while (accumulator >= UPDATE_TIME) {
            accumulator -= UPDATE_TIME;
            
            if (screen != null) {
                ((UpdateableScreen) screen).update();
                
            }
        }

        
        if (screen != null) {
            screen.render(deltaTime);
        }
    }

    @Override
    public final void setScreen(com.badlogic.gdx.Screen screen) {
        super.setScreen(screen);
        // screen must not be null here, because its class name is read.
        androidHandler.shareText("screen", screen.getClass().getSimpleName());
    }

    @Override
    public final void dispose() {
        super.dispose();
        if (settings != null) {
            // This must run before googleApi is cleared below.
            settings.setLoginOnStart(googleApi.isSignedIn()).flush();
        }
        if (assets != null) {
            assets.manager.dispose();
        }
        if (batch != null) {
            batch.dispose();
        }
        if (shapes != null) {
            shapes.dispose();
        }
        googleApi = null;
        androidHandler = null;
        mainMenu = null;
    }
    
    public final void loadBundle() {
        if (bundle == null) {
            bundle = com.badlogic.gdx.utils.I18NBundle.createBundle(Gdx.files.internal("i18n/langBundle"));
        }
    }
    
    public final void maybeShowAd() {
        frameCounter++;

        // Every fifth call shows an interstitial and restarts the count.
        if (frameCounter == 5) {
            frameCounter = 0;
            googleApi.showInterstitial();
        } 
    }
}
