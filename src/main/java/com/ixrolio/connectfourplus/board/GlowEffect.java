/*
 * Sprite carrying a fade alpha and direction flag that GameBoard.update pulses each frame.
 */
package com.ixrolio.connectfourplus.board;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;

public final class GlowEffect extends Sprite {
  boolean fading;
  float alpha = 0;

  public GlowEffect(Texture texture) {
    super(texture);
  }
}
