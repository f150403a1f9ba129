package com.ixrolio.connectfourplus;

import com.badlogic.gdx.b.b;
import com.ixrolio.connectfourplus.assets.Assets;

// Simple class to manage the music and sound effects of the game
public final class Sounds {

    b selectSound;
    public b chipSound;
    Assets assets;
    public com.badlogic.gdx.b.a themeMusic;
    public Settings settings;


    public Sounds(Assets assets, Settings settings) {
        this.assets = assets;
        this.settings = settings;
        selectSound = this.assets.get("sound/select_sound.ogg", b.class);
        chipSound = this.assets.get("sound/chip_sound.ogg", b.class);
        themeMusic = this.assets.get("sound/TrojanHorse.mp3", com.badlogic.gdx.b.a.class);
        themeMusic.e();
    }

    public final void playSelectSound() {
        if (settings.sfxOn) selectSound.a(settings.sfxVolume);
    }


    public final void playMusic() {
        if (settings.musicOn) {
            themeMusic.a(settings.musicVolume);
            themeMusic.a();
        }
    }

    public final void pauseMusic() {
        if (settings.musicOn) themeMusic.b();
    }

}
