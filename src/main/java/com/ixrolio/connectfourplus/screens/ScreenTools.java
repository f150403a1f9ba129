package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.k;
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
        Gdx.g.glEnable(3042); // GL_BLEND
        Gdx.g.glBlendFunc(770, 771); // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        shapeRenderer.a(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.a(x, y, width, height);
        shapeRenderer.a();
    }


    /**
     * Draws text.
     * Will not automatically resize when text is too long.
     *
     * Creates a "box" effect by filling in a rect based on the size of the text provided.
     * @param y y position of the top of the text.
     */
    public static void drawLabelBox(GlyphLayout layout, k batch, ShapeRenderer shapeRenderer, String text, float y, BitmapFont font) {
        layout.a(font, text, 0, text.length(), font.c.c, 1);
        // Padding is 1/16 of the text size on each side: 320x48 text gives a 360x54 box.
        float extraX = layout.b_3 / 16;
        float extraY = layout.c_3 / 16;
        Gdx.g.glEnable(3042); // GL_BLEND
        Gdx.g.glBlendFunc(770, 771); // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
        shapeRenderer.a(ShapeRenderer.ShapeType.Filled);
        // The box is centred on x = 0. Because y is the top of the text, the box spans from y -
        // height - extraY up to y + extraY.
        shapeRenderer.a(0 - (layout.b_3 / 2) - extraX, y - layout.c_3 - extraY, (extraX * 2) + layout.b_3, (extraY * 2) + layout.c_3);
        shapeRenderer.a();
        batch.a();
        font.a(batch, layout, 0, y);
        batch.b();
    }

    /**
     * Draws some text in the middle of the screen.
     * Will not automatically resize when text is too long.
     *
     * @param y y position of the top of the text.
     */
    public static void drawLabel(GlyphLayout layout, k batch,
                                 BitmapFont font, String text, int y) {
        layout.a(font, text, 0, text.length() , font.c.c, 1);
        font.a(batch, layout, 0, y);
    }
}
