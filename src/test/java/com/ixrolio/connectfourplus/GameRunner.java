package com.ixrolio.connectfourplus;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector3;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import gl.GlStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts AndroidLauncher under Robolectric and does the GL thread's part: the renderer stand-in
 * as Gdx.gl, onSurfaceChanged once, then onDrawFrame for each frame, one 60th of a second apart.
 */
public final class GameRunner {

    public static final int WIDTH = 1280;
    public static final int HEIGHT = 800;

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher activity;
    public final ConnectFourGame game;
    public final AndroidGraphics graphics;
    private final GL10 gl10 = GlStandIn.gl10();

    private GameRunner(ActivityController<AndroidLauncher> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.graphics = (AndroidGraphics) Gdx.graphics;
        this.game = (ConnectFourGame) activity.getApplicationListener();
    }

    /** Launches the activity and runs frames until the main menu shows. */
    public static GameRunner start() {
        return start(null);
    }

    /** Launches the activity with the given launch intent (null: Android's default). */
    public static GameRunner start(Intent intent) {
        GameRunner runner = launch(intent);
        runner.until(() -> runner.game.getScreen() == runner.game.mainMenu && runner.game.mainMenu != null);
        return runner;
    }

    /** Launches the activity and creates the game, leaving it on its first screen. */
    public static GameRunner launch() {
        return launch(null);
    }

    private static GameRunner launch(Intent intent) {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Gdx.app = null;
        Gdx.graphics = null;
        Gdx.input = null;
        Gdx.files = null;
        Gdx.audio = null;
        Gdx.net = null;
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
        Gdx.gl = GlStandIn.gl20();
        Gdx.gl20 = Gdx.gl;
        GameRunner runner = new GameRunner(controller);
        runner.graphics.onSurfaceChanged(runner.gl10, WIDTH, HEIGHT);
        runner.frame();
        return runner;
    }

    /** Runs one frame: posted runnables, queued input, render(); then the main looper's tasks. */
    public void frame() {
        try {
            Field last = AndroidGraphics.class.getDeclaredField("lastFrameTime");
            last.setAccessible(true);
            // AndroidGraphics is instrumented, so its System.nanoTime() reads Robolectric's clock.
            last.setLong(graphics, TimeUnit.MILLISECONDS.toNanos(SystemClock.uptimeMillis()) - 1_000_000_000L / 60);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        graphics.onDrawFrame(gl10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Runs frames until the condition holds, waiting up to ten seconds for other threads. */
    public void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met; showing " + showing());
            }
            frame();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public Screen screen() {
        return game.getScreen();
    }

    public String showing() {
        Screen screen = game.getScreen();
        return screen == null ? "nothing" : screen.getClass().getSimpleName();
    }

    /** Touches and releases the screen at a point of the game's world, through the view. */
    public void tapWorld(float x, float y) {
        Vector3 point = game.viewport.project(new Vector3(x, y, 0), 0, 0, WIDTH, HEIGHT);
        tapScreen(point.x, HEIGHT - point.y);
    }

    /** Touches and releases the screen at a pixel, y down, through the view. */
    public void tapScreen(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Reads a field of any class in owner's hierarchy, for the state a screen keeps to itself. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Presses and releases the back key through the view. */
    public void back() {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }
}
