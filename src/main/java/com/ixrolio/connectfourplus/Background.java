/*
 * Draws one full-screen texture chosen by an index and keeps that index saved in Settings.
 */
package com.ixrolio.connectfourplus;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.ixrolio.connectfourplus.assets.Assets;
import com.ixrolio.connectfourplus.ui.BoardDrawable;

public final class Background {

    private Texture texture;

    private float offsetY;

    private float offsetX;

    private Settings settings;

    private Assets assets;

    public Background(BoardDrawable sprites, Settings settings, Assets assets) {

        this.assets = assets;

        this.settings = settings;

        // With a camera centred on the origin, minus half the viewport puts the texture's
        // lower-left corner at the screen's lower-left corner.
        offsetX = -sprites.viewportWidth / 2;
        offsetY = -sprites.viewportHeight / 2;

        setBackground(settings.background);
    }

    public final void draw(SpriteBatch batch) {
        batch.draw(texture, offsetX, offsetY);
    }

    public final void setBackground(int background) {
        // The index is saved and flushed before the texture changes. An index outside 0 to 4 is
        // still saved but leaves the texture as it was, which is null on the first call.
        settings.background = background;
        settings.prefs.putInteger("background", background);
        settings.flush();

        switch (background) {
            case 0:
                texture = assets.getTexture("screen/wood.png");
                break;
            case 1:
                texture = assets.getTexture("screen/beach.png");
                break;
            case 2:
                texture = assets.getTexture("screen/space.png");
                break;
            case 3:
                texture = assets.getTexture("screen/sky.png");
                break;
            case 4:
                texture = assets.getTexture("screen/aurora.png");
                break;
        }

    }
}
