/*
 * Loads and hands out every image, font, music track and sound effect the game uses through one
 * libGDX AssetManager. The constructor only queues the loads, and some image paths are read from
 * the I18NBundle so each language can use its own picture. Loading finishes only when the manager
 * is updated or told to finish, which this class never does, so callers must drive that before any
 * getter runs. The typed getters switch the texture filter to linear on every call, so scaled
 * images and text are drawn smoothly.
 */
package com.ixrolio.connectfourplus.assets;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.Texture;

//Organized manager for retrieving assets
public final class Assets {
    /**
     * Public so callers can run and watch the loading; fetching an asset that is not loaded yet
     * fails.
     */
    public AssetManager manager;
    /**
     * Maps keys to localized file paths; it must already hold every key used below or the
     * constructor fails.
     */
    com.badlogic.gdx.utils.I18NBundle bundle;

    public Assets(com.badlogic.gdx.utils.I18NBundle bundle){
        manager = new AssetManager();
        // Must be registered before the Sprite loads below, since the manager refuses to queue a
        // type it has no loader for.
        manager.setLoader(Sprite.class, new TextureRegionLoader(new com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver()));

        this.bundle = bundle;

        //screens
        manager.load("screen/wood.png", Texture.class);
        manager.load("screen/beach.png", Texture.class);
        manager.load("screen/sky.png", Texture.class);
        manager.load("screen/space.png", Texture.class);
        manager.load("screen/aurora.png", Texture.class);
        manager.load("ixrolio/logo.png", Texture.class);

        //sounds
        manager.load("sound/TrojanHorse.mp3", com.badlogic.gdx.audio.Music.class);

        //fonts
        manager.load("font/arial_50.fnt", BitmapFont.class);
        manager.load("font/arial-30.fnt", BitmapFont.class);
        manager.load("font/lucida_handwriting_30.fnt", BitmapFont.class);

        //sound effects
        manager.load("sound/chip_sound.ogg", com.badlogic.gdx.audio.Sound.class);
        manager.load("sound/select_sound.ogg", com.badlogic.gdx.audio.Sound.class);

        manager.load("board/block.png", Texture.class);
        manager.load("board/redPiece.png", Texture.class);
        manager.load("board/yellowPiece.png", Texture.class);
        manager.load("board/glow.png", Texture.class);

        //score, credit images
        manager.load(bundle.get("cpuPng"), Sprite.class);
        manager.load(bundle.get("humanPng"), Sprite.class);
        manager.load(bundle.get("scoresPng"), Sprite.class);
        manager.load(bundle.get("creditsPng"), Sprite.class);
        manager.load(bundle.get("backgroundPng"), Sprite.class);

        //achievement icons
        manager.load(bundle.get("award"), Sprite.class);

        //invite player icons
        manager.load(bundle.get("auto"), Sprite.class);
        manager.load(bundle.get("invite"), Sprite.class);
        manager.load(bundle.get("inbox"), Sprite.class);

        //toggle sve icons
        manager.load(bundle.get("gameOn"), Sprite.class);
        manager.load(bundle.get("gameOff"), Sprite.class);

        //wireless
        manager.load("screen/mainMenu/bluetooth.png", Sprite.class);
        manager.load("screen/mainMenu/lan.png", Sprite.class);

        manager.load("screen/mainMenu/musicOff.png", Texture.class);
        manager.load("screen/mainMenu/musicOn.png", Texture.class);

        manager.load("screen/mainMenu/sfxOff.png", Texture.class);
        manager.load("screen/mainMenu/sfxOn.png", Texture.class);

        manager.load("screen/mainMenu/share.png", Sprite.class);

        manager.load("screen/mainMenu/logo.png", Texture.class);

        manager.load("screen/gameOption/textbox.png", Texture.class);

        manager.load(bundle.get("startPng"), Sprite.class);
        manager.load(bundle.get("defaultsPng"), Sprite.class);

        manager.load("screen/game/reset_board.png", Sprite.class);
        manager.load("screen/game/undo.png", Sprite.class);
    }

    /**
     * Plain lookup that leaves the filter as loaded, unlike the getters below.
     */
    public <T> T get(String string, Class<T> c){
        return manager.get(string, c);
    }

    public Sprite getTextureRegion(String path){
        Sprite region = manager.get(path, Sprite.class);
        // Each Sprite owns its own texture (see TextureRegionLoader), so setting the filter here
        // affects only this image; repeating it on later calls changes nothing.
        region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return region;
    }

    public Texture getTexture(String path){
        Texture texture = manager.get(path, Texture.class);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    public BitmapFont getFont(String path){
        BitmapFont font = manager.get(path, BitmapFont.class);
        // A font is drawn from a texture page, so the filter goes on the texture behind its
        // region, not on the font itself.
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return font;
    }
}
