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
}
