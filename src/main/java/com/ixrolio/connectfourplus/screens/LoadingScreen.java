/*
 * Advances the asset manager once per frame and, when loading finishes, builds the objects that
 * need the loaded assets and moves to the main menu. The logo is drawn as soon as it alone is
 * loaded, so it shows while the rest still loads.
 */
package com.ixrolio.connectfourplus.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.ixrolio.connectfourplus.Background;
import com.ixrolio.connectfourplus.ConnectFourGame;
import com.ixrolio.connectfourplus.Sounds;
import com.ixrolio.connectfourplus.assets.Assets;

public class LoadingScreen
  implements UpdateableScreen
{
  private Assets assets;
  private SpriteBatch batch;
  private ConnectFourGame game;

  public LoadingScreen(ConnectFourGame game)
  {
    this.game = game;
    assets = game.assets;
    batch = game.batch;
  }

  @Override
  public final void update() {
  }

  @Override
  public final void render() {
    Gdx.gl.glClear(16384);
    // manager.update returns true only once every queued asset is loaded.
    if (assets.manager.update())
    {
      // everything is loaded: build the objects that need the assets
      ConnectFourGame loadedGame = game;
      loadedGame.translator = new Sounds(loadedGame.assets, loadedGame.settings);
      loadedGame.background = new Background(loadedGame.viewport, loadedGame.settings, loadedGame.assets);
      loadedGame.mainMenu = new MainMenuScreen(loadedGame);
      game.setScreen(game.mainMenu);
      game.translator.playMusic();
      Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 255.0F);
    }

    if (assets.manager.isLoaded("ixrolio/logo.png", Texture.class)) {
      Texture logo = assets.getTexture("ixrolio/logo.png");
      batch.begin();
      // Offsetting by half the texture size puts the logo's center on the origin.
      batch.draw(logo, -logo.getWidth() / 2, -logo.getHeight() / 2);
      batch.end();
    }
  }

  @Override
  public final void show() {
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
}
