package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.Screen;

/**
 * A callback interface designed to add an update method to the normal Screen interface.
 */

public interface UpdateableScreen extends Screen {
    /**
     * Advances state such as the multiplayer turn timer, separately from drawing.
     */
    void update();

    /**
     * Draws one frame; the screens take no delta, as updates run at a fixed step.
     */
    void render();

    @Override
    default void render(float delta) {
        render();
    }

    @Override
    default void resize(int width, int height) {
    }

    @Override
    default void dispose() {
    }
}
