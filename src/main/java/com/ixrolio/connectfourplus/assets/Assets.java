package com.ixrolio.connectfourplus.assets;

import com.badlogic.gdx.a.e;
import com.badlogic.gdx.graphics.g2d.b;
import com.badlogic.gdx.graphics.g2d.j;
import com.badlogic.gdx.graphics.m;

//Organized manager for retrieving assets
public final class Assets {
    public e manager;
    com.badlogic.gdx.utils.h bundle;

    public Assets(com.badlogic.gdx.utils.h bundle){
        manager = new e();
        manager.a(j.class, new TextureRegionLoader(new com.badlogic.gdx.a.a.a.a()));

        this.bundle = bundle;

        //screens
        manager.c("screen/wood.png", m.class);
        manager.c("screen/beach.png", m.class);
        manager.c("screen/sky.png", m.class);
        manager.c("screen/space.png", m.class);
        manager.c("screen/aurora.png", m.class);
        manager.c("ixrolio/logo.png", m.class);

        //sounds
        manager.c("sound/TrojanHorse.mp3", com.badlogic.gdx.b.a.class);

        //fonts
        manager.c("font/arial_50.fnt", b.class);
        manager.c("font/arial-30.fnt", b.class);
        manager.c("font/lucida_handwriting_30.fnt", b.class);

        //sound effects
        manager.c("sound/chip_sound.ogg", com.badlogic.gdx.b.b.class);
        manager.c("sound/select_sound.ogg", com.badlogic.gdx.b.b.class);

        manager.c("board/block.png", m.class);
        manager.c("board/redPiece.png", m.class);
        manager.c("board/yellowPiece.png", m.class);
        manager.c("board/glow.png", m.class);

        //score, credit images
        manager.c(bundle.a("cpuPng"), j.class);
        manager.c(bundle.a("humanPng"), j.class);
        manager.c(bundle.a("scoresPng"), j.class);
        manager.c(bundle.a("creditsPng"), j.class);
        manager.c(bundle.a("backgroundPng"), j.class);

        //achievement icons
        manager.c(bundle.a("award"), j.class);

        //invite player icons
        manager.c(bundle.a("auto"), j.class);
        manager.c(bundle.a("invite"), j.class);
        manager.c(bundle.a("inbox"), j.class);

        //toggle sve icons
        manager.c(bundle.a("gameOn"), j.class);
        manager.c(bundle.a("gameOff"), j.class);

        //wireless
        manager.c("screen/mainMenu/bluetooth.png", j.class);
        manager.c("screen/mainMenu/lan.png", j.class);

        manager.c("screen/mainMenu/musicOff.png", m.class);
        manager.c("screen/mainMenu/musicOn.png", m.class);

        manager.c("screen/mainMenu/sfxOff.png", m.class);
        manager.c("screen/mainMenu/sfxOn.png", m.class);

        manager.c("screen/mainMenu/share.png", j.class);

        manager.c("screen/mainMenu/logo.png", m.class);

        manager.c("screen/gameOption/textbox.png", m.class);

        manager.c(bundle.a("startPng"), j.class);
        manager.c(bundle.a("defaultsPng"), j.class);

        manager.c("screen/game/reset_board.png", j.class);
        manager.c("screen/game/undo.png", j.class);
    }

    public <T> T get(String string, Class<T> c){
        return manager.a(string, c);
    }

    public j getTextureRegion(String path){
        j region = manager.a(path, j.class);
        region.l.b(m.a.Linear, m.a.Linear);
        return region;
    }

    public m getTexture(String path){
        m texture = manager.a(path, m.class);
        texture.b(m.a.Linear, m.a.Linear);
        return texture;
    }

    public b getFont(String path){
        b font = manager.a(path, b.class);
        font.b.c().l.b(m.a.Linear, m.a.Linear);
        return font;
    }
}
