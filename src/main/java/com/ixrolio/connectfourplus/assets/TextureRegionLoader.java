/*
 * Lets the AssetManager load a plain image file as a Sprite by wrapping a new Texture of that
 * file. It has no dependencies, so the manager loads it in one synchronous step.
 */
package com.ixrolio.connectfourplus.assets;

import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;

public final class TextureRegionLoader extends SynchronousAssetLoader {
    public TextureRegionLoader(com.badlogic.gdx.assets.loaders.FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array getDependencies(String fileName, com.badlogic.gdx.files.FileHandle file, AssetLoaderParameters parameter) {
        // Null tells the manager there are no other assets to load first.
        return null;
    }

    @Override
    public Object load(AssetManager assetManager, String fileName, com.badlogic.gdx.files.FileHandle file, AssetLoaderParameters parameter) {
        // The manager does not track this Texture as an asset of its own.
        return new Sprite(new Texture(file));
    }
}
