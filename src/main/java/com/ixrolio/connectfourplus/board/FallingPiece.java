/*
 * Models one game piece as a textured, rotated square that falls under gravity at a fixed step of
 * 1/60 second. The static size and gravity values are shared by every piece and must be set before
 * any update or draw; GameBoard's constructor assigns them from its cell size. The x and y fields
 * are the piece's centre, so draw subtracts the half-width to find the corner. Collision and
 * bouncing are not handled here: the owner calls update each frame and then corrects y and
 * velocityY itself.
 */
package com.ixrolio.connectfourplus.board;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

public final class FallingPiece {

  public static float HALF_WIDTH; // Radius, Half-width, and Half-Height
  public static float WIDTH;
  public static float GRAVITY;
  private Texture texture;
  public float x;
  public float y;
  public float bounce;
  public int rotation;
  public int column;
  public float velocityY;

  /**
   * Short form with no bounce and column 0, so a floor hit leaves the piece with zero velocity.
   */
  public FallingPiece(Texture texture, float x, float y,
      int rotation) {
    this(texture, x, y, 0, rotation, 0);
  }

  public FallingPiece(Texture texture, float x, float y, float bounce,
      int rotation, int column) {
    this.texture = texture;
    this.x = x;
    this.y = y;
    this.bounce = bounce;
    this.rotation = rotation;
    this.column = column;
  }

  public final void update() {
    // Velocity is updated before position, and each step assumes 1/60 s whatever the real frame
    // time.
    velocityY -= GRAVITY * (1f / 60);
    y += velocityY * (1f / 60);
  }

  public final void draw(SpriteBatch spriteBatch) {
    Texture texture = this.texture;
    float x = this.x - HALF_WIDTH;
    float y = this.y - HALF_WIDTH;
    float originX = HALF_WIDTH; // Use the center for rotations
    float originY = HALF_WIDTH;
    float width = WIDTH;
    float height = WIDTH; // Using width because they are the same
    float rotation = this.rotation;

    if (!spriteBatch.isDrawing()) {
      throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
    }
    float[] vertices = new float[20];

    x += originX;
    y += originY;

    // Corner offsets relative to the origin
    float fx = -originX;
    float fy = -originY;
    float fx2 = width - originX;
    float fy2 = height - originY;

    float x1;
    float y1;
    float x2;
    float y2;
    float x3;
    float y3;
    float x4;
    float y4;
    // Rotates three corners about the centre; the fourth follows from the rectangle's opposite
    // side, x4 = x1 + (x3 - x2), which saves a rotation.
    if (rotation != 0) {
      float cos = MathUtils.cosDeg(rotation);
      float sin = MathUtils.sinDeg(rotation);
      x1 = cos * fx - sin * fy;
      y1 = sin * fx + cos * fy;
      x2 = cos * fx - sin * fy2;
      y2 = sin * fx + cos * fy2;
      x3 = cos * fx2 - sin * fy2;
      y3 = sin * fx2 + cos * fy2;
      x4 = x1 + (x3 - x2);
      y4 = y3 - (y2 - y1);
    } else {
      x1 = fx;
      y1 = fy;
      x2 = fx;
      y2 = fy2;
      x3 = fx2;
      y3 = fy2;
      x4 = fx2;
      y4 = fy;
    }

    x1 += x;
    y1 += y;
    x2 += x;
    y2 += y;
    x3 += x;
    y3 += y;
    x4 += x;
    y4 += y;

    float u = 0.0f * (1f / texture.getWidth());
    float v = 121 * (1f / texture.getHeight());
    float u2 = 121 * (1f / texture.getWidth());
    float v2 = 0.0f * (1f / texture.getHeight());

    float color = spriteBatch.getPackedColor();
    // Fills the SpriteBatch vertex layout of five floats per corner (x, y, packed colour, u, v)
    // for four corners, all using the batch's current tint.
    int idx = 0;
    vertices[idx] = x1;
    vertices[idx + 1] = y1;
    vertices[idx + 2] = color;
    vertices[idx + 3] = u;
    vertices[idx + 4] = v;
    vertices[idx + 5] = x2;
    vertices[idx + 6] = y2;
    vertices[idx + 7] = color;
    vertices[idx + 8] = u;
    vertices[idx + 9] = v2;
    vertices[idx + 10] = x3;
    vertices[idx + 11] = y3;
    vertices[idx + 12] = color;
    vertices[idx + 13] = u2;
    vertices[idx + 14] = v2;
    vertices[idx + 15] = x4;
    vertices[idx + 16] = y4;
    vertices[idx + 17] = color;
    vertices[idx + 18] = u2;
    vertices[idx + 19] = v;
    spriteBatch.draw(texture, vertices, 0, 20);
  }
}
