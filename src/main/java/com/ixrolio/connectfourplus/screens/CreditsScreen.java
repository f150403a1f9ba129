package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.ixrolio.connectfourplus.Background;
import com.ixrolio.connectfourplus.ConnectFourGame;

/**
 * Credits screen opened from the main menu. It draws the background and the bundle's credits text:
 * its first line as the heading in the handwriting font, the remaining lines below it. The back
 * key or a tap returns to the main menu.
 */
public class CreditsScreen extends InputAdapter
  implements UpdateableScreen
{
  private ConnectFourGame game;
  private SpriteBatch batch;
  private GlyphLayout layout;
  private Background background;
  private BitmapFont titleFont;
  private BitmapFont textFont;
  private String title;
  private String text;

  public CreditsScreen(ConnectFourGame game)
  {
    this.game = game;
    batch = game.batch;
    layout = game.stage;
    background = game.background;
    titleFont = game.assets.getFont("font/lucida_handwriting_30.fnt");
    textFont = game.assets.getFont("font/arial-30.fnt");

    String[] lines = game.bundle.get("credits").split("\n", 2);
    title = lines[0];
    text = lines.length > 1 ? lines[1] : "";
  }

  @Override
  public final void update()
  {
  }

  @Override
  public final void render()
  {
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    batch.begin();
    background.draw(batch);
    ScreenTools.drawLabel(layout, batch, titleFont, title, 300);
    ScreenTools.drawLabel(layout, batch, textFont, text, 200);
    batch.end();
  }

  @Override
  public final void show()
  {
    Gdx.input.setInputProcessor(this);
  }

  @Override
  public final void hide() {
  }

  @Override
  public final void resume() {
  }

  @Override
  public final void pause() {
  }

  @Override
  public final boolean keyDown(int keycode) {
    if (keycode == Input.Keys.BACK) {
      game.setScreen(game.mainMenu);
    }

    return true;
  }

  @Override
  public final boolean touchUp(int x, int y, int pointer, int button)
  {
    game.setScreen(game.mainMenu);
    return true;
  }
}
