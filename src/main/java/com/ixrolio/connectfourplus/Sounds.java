/*
 * Looks up the select sound, chip sound and theme music from Assets by path, and plays them
 * according to the on/off flags and volumes in the shared Settings. The theme loops, and playMusic
 * reapplies musicVolume on each call, so a changed volume takes effect the next time the music
 * starts.
 */
package com.ixrolio.connectfourplus;

import com.badlogic.gdx.audio.Sound;
import com.ixrolio.connectfourplus.assets.Assets;

// Simple class to manage the music and sound effects of the game
public final class Sounds {

    Sound selectSound;
    public Sound chipSound;
    Assets assets;
    public com.badlogic.gdx.audio.Music themeMusic;
    public Settings settings;


    public Sounds(Assets assets, Settings settings) {
        this.assets = assets;
        this.settings = settings;
        selectSound = this.assets.get("sound/select_sound.ogg", Sound.class);
        chipSound = this.assets.get("sound/chip_sound.ogg", Sound.class);
        themeMusic = this.assets.get("sound/TrojanHorse.mp3", com.badlogic.gdx.audio.Music.class);
        themeMusic.setLooping(true);
    }

    public final void playClick() {
        // The effect plays at sfxVolume, read at the moment of the click.
        if (settings.sfxOn) selectSound.play(settings.sfxVolume);
    }


    public final void playMusic() {
        if (settings.musicOn) {
            themeMusic.setVolume(settings.musicVolume);
            themeMusic.play();
        }
    }

    public final void pauseMusic() {
        if (settings.musicOn) themeMusic.pause();
    }

}
