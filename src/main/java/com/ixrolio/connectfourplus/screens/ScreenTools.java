package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * Collection of static tools to aid in drawing screens.
 */

public class ScreenTools {
    /**
     * Draw a filled rectangle based on value set in shapeRenderer.
     *
     * @param x left edge
     * @param y bottom edge
     * @param width how many pixels in width
     * @param height how many pixels in height
     */
    public static void fillRect(ShapeRenderer shapeRenderer, float x, float y, float width, float height) {
        // Alpha blending must be on before the fill, so a translucent fill lets the background
        // show through.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.rect(x, y, width, height);
        shapeRenderer.end();
    }


    /**
     * Draws text.
     * Will not automatically resize when text is too long.
     *
     * Creates a "box" effect by filling in a rect based on the size of the text provided.
     * @param y y position of the top of the text.
     */
    public static void drawLabelBox(GlyphLayout layout, SpriteBatch batch, ShapeRenderer shapeRenderer, String text, float y, BitmapFont font) {
        layout.setText(font, text, 0, text.length(), font.getColor(), 0, 1, false, null);
        // Padding is 1/16 of the text size on each side: 320x48 text gives a 360x54 box.
        float extraX = layout.width / 16;
        float extraY = layout.height / 16;
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // The box is centred on x = 0. Because y is the top of the text, the box spans from y -
        // height - extraY up to y + extraY.
        shapeRenderer.rect(0 - (layout.width / 2) - extraX, y - layout.height - extraY, (extraX * 2) + layout.width, (extraY * 2) + layout.height);
        shapeRenderer.end();
        batch.begin();
        font.draw(batch, layout, 0, y);
        batch.end();
    }

    /**
     * Draws some text in the middle of the screen.
     * Will not automatically resize when text is too long.
     *
     * @param y y position of the top of the text.
     */
    public static void drawLabel(GlyphLayout layout, SpriteBatch batch,
                                 BitmapFont font, String text, int y) {
        layout.setText(font, text, 0, text.length() , font.getColor(), 0, 1, false, null);
        font.draw(batch, layout, 0, y);
    }
}
