package com.ixrolio.connectfourplus;

import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.g2d.d;
import com.badlogic.gdx.graphics.g2d.k;
import com.badlogic.gdx.graphics.glutils.p;
import com.ixrolio.connectfourplus.assets.Assets;
import com.ixrolio.connectfourplus.screens.LoadingScreen;
import com.ixrolio.connectfourplus.screens.MainMenuScreen;
import com.ixrolio.connectfourplus.screens.UpdateableScreen;
import com.ixrolio.connectfourplus.ui.BoardDrawable;
import com.ixrolio.connectfourplus.ui.Bounds;
import com.ixrolio.connectfourplus.ui.Position;

/**
 * Sets up the viewport, camera and drawing objects, and runs screen updates at a fixed 60 per
 * second.
 */
public final class ConnectFourGame extends com.badlogic.gdx.f_2 {

    private final static float UPDATE_TIME = 1 / 60f;

    private float accumulator;

    private int frameCounter;

    public GameServices googleApi;
    
    public AndroidHandler androidHandler;
    
    public MainMenuScreen mainMenu;

    public com.badlogic.gdx.utils.h bundle;
    
    public d stage;
    
    public BoardDrawable viewport;
    
    public k batch;
    
    public p shapes;

    public Settings settings;
    
    public Sounds translator;
    
    public Background background;

    public Assets assets;

    @Override
    public final void a() {
        if ((googleApi == null) || (androidHandler == null)) {
            throw new RuntimeException(
                    "You need to initialize GoogleApiHandler and AndroidHandler");
        }
        // Use the screen size if it lies within the bounds, else fit a size of the same aspect ratio.
        Bounds bounds = new Bounds();
        Position size = null;
        float width = g.b.b();
        float height = g.b.c();
        if ((width >= bounds.minX)
                && (width <= bounds.maxX)
                && (height >= bounds.minY)
                && (height <= bounds.maxY)) {
            size = new Position(width, height);
        } else {
            float ratio = width / height;
            // Despite their names, these are heights: a bound width divided by the aspect ratio.
            // For example, if minX were 480 with ratio 0.6, the height would be 800.
            float minRatio = bounds.minX / width * width / ratio;
            float maxRatio = (bounds.maxX / width * width) / ratio;
            // Tries the widest fit first, then the narrowest, and finally the minimum corner
            // without keeping the aspect ratio.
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
        float ratio = g.b.b() / g.b.c();
        // A screen wider than the board, or within 0.01 of its ratio, widens the view; a narrower
        // one makes it taller. For example, a 480x800 board on a 0.5 screen gives 480x960.
        float virtualWidth = !(ratio > boardRatio) && !(Math.abs(
                ratio - boardRatio) < 0.01f) ? boardSize.x
                : boardSize.y * ratio;
        boardSize = viewport.position;
        boardRatio = boardSize.x / boardSize.y;
        ratio = g.b.b() / g.b.c();
        float virtualHeight = !(ratio > boardRatio) && !(Math.abs(
                ratio - boardRatio) < 0.01f) ? boardSize.x / ratio
                : boardSize.y;

        viewport.cameraUp.a(0,1,0);
        viewport.cameraDirection.a(0,0,-1);
        viewport.cameraPosition.a(viewport.zoom*virtualWidth/2, viewport.zoom*virtualHeight/2, 0);
        viewport.width = virtualWidth;
        viewport.height = virtualHeight;
        viewport.draw();
        // The camera ends at the origin, which matches Background's centred offsets.
        viewport.cameraPosition.a(0, 0, 0);
        viewport.draw();
        
        this.batch = new k();
        this.batch.a(viewport.combined);
        
        this.shapes = new p();
        this.shapes.a(viewport.combined);
        this.shapes.a_4.a(com.badlogic.gdx.graphics.b.b);

        loadBundle();

        assets = new Assets(bundle);
        
        settings = new Settings();
        stage = new d();

        g.d.c();
        // Colour components above 1 are clamped, so the screen clears to white.
        g.g.glClearColor(255f, 255f, 255f, 255f);

        // The open counter stops growing once the user has rated.
        if (!settings.hasRated) {
            settings.setTimesOpened(settings.timesOpened+1).flush();
        }

        a(new LoadingScreen(this));
    }


    @Override
    public final void b() {
        float deltaTime = g.b.d();

        // Fixed-step updates, capped so a long frame does not run too many steps.
        accumulator += deltaTime;
        // Caps catch-up at 6 steps. A 0.2 s frame runs 6 updates instead of 12.
        if (accumulator > UPDATE_TIME*6) {
            accumulator = UPDATE_TIME*6;
        }
        
        while (accumulator >= UPDATE_TIME) {
            accumulator -= UPDATE_TIME;
            
            // Every screen set on the game must implement UpdateableScreen, or this cast fails.
            if (a != null) {
                ((UpdateableScreen) a).update();
                
            }
        }

        
        if (a != null) {
            a.b();
        }
    }

    @Override
    public final void a(com.badlogic.gdx.p screen) {
        super.a(screen);
        // Logs each screen under its simple class name.
        androidHandler.logEvent("screen", screen.getClass().getSimpleName());
    }

    @Override
    public final void e() {
        super.e();
        if (settings != null) {
            // This must run before googleApi is nulled below.
            settings.setLoginOnStart(googleApi.isSignedIn()).flush();
        }
        if (assets != null) {
            assets.manager.c();
        }
        if (batch != null) {
            batch.c();
        }
        if (shapes != null) {
            shapes.c();
        }
        googleApi = null;
        androidHandler = null;
        mainMenu = null;
    }
    
    /**
     * Loads only once; later calls keep the first bundle.
     */
    public final void loadBundle() {
        if (bundle == null) {
            bundle = com.badlogic.gdx.utils.h.a(g.e.b("i18n/langBundle"));
        }
    }
    
    /**
     * Acts on every fifth call: the counter runs 1 to 5, then resets to 0.
     */
    public final void maybeShowAd() {
        frameCounter++;

        if (frameCounter == 5) {
            frameCounter = 0;
            googleApi.stopLoadingAnimation();
        } 
    }
}
