package com.ixrolio.connectfourplus.assets;

import com.badlogic.gdx.a.a.n;
import com.badlogic.gdx.a.c;
import com.badlogic.gdx.a.e;
import com.badlogic.gdx.graphics.g2d.j;
import com.badlogic.gdx.graphics.m;
import com.badlogic.gdx.utils.a_2;

public final class TextureRegionLoader extends n {
    public TextureRegionLoader(com.badlogic.gdx.a.a.e resolver) {
        super(resolver);
    }

    @Override
    public a_2 a(String fileName, com.badlogic.gdx.c.a file, c parameter) {
        return null;
    }

    @Override
    public Object a(e assetManager, String fileName, com.badlogic.gdx.c.a file, c parameter) {
        return new j(new m(file));
    }
}
