/*
 * Runs one Connect-Four board: a column-major int grid for game state, a per-column list of
 * animated FallingPiece objects, tile sprites, and pulsing glows over a winning line. dropPiece
 * writes the grid, adds a piece above the board and pushes a Move; undoMove pops that Move and
 * reverses both. checkWinner reads the newest Move and scans its four lines. update advances the
 * falling physics, the glow fades and the pan/zoom matrix once per frame, and draw applies that
 * matrix over the camera. Row 0 is the top row, so pieces fill upward from rowCount-1.
 */
package com.ixrolio.connectfourplus.board;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.ixrolio.connectfourplus.Sounds;
import com.ixrolio.connectfourplus.assets.Assets;
import com.ixrolio.connectfourplus.ui.BoardDrawable;

import java.util.ArrayList;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameBoard {

  /**
   * Supplies the viewport size and the camera's combined matrix.
   */
  private BoardDrawable settings;
  /**
   * Supplies sound settings and the chip sound used for bounces.
   */
  private Sounds game;

  private float boardHeight; // Board height in world units
  private float boardWidth; // Board width in world units
  private float cellSize;
  public int columnCount;
  public int rowCount;
  public int winLength;
  /**
   * 0 marks an empty cell; any other value is the player number passed to dropPiece.
   */
  public int[][] grid; // [column][row]
  private Texture redTexture;
  private Texture yellowTexture;
  private Texture glowTexture;
  private Sprite[][] tiles; // [column][row]
  /**
   * Each spans its column's full height, so a touch anywhere in a column selects it.
   */
  private Rectangle[] columnBounds; // Collision rects for column selection

  // Pieces per column, bottom piece first
  private ArrayList<CopyOnWriteArrayList<FallingPiece>> pieceColumns;
  /**
   * The top of the stack is the newest move; undoMove, checkWinner and piece spawning all read it.
   */
  public Stack<Move> moveHistory; // Moves in the order they were made
  /**
   * Copy-on-write iteration works on a snapshot, so adding glows never breaks a loop in progress.
   */
  private CopyOnWriteArrayList<GlowEffect> effects;

  private float panX; // Camera/Viewport Panning along board axis
  private float panY;
  private float zoom; // Camera/Viewport zooming on board
  private float minPanX; // Edge minimums for camera/viewport
  private float maxPanX;
  private float minPanY;
  private float maxPanY;
  /**
   * Overwritten from panX, panY and zoom at the end of each update, so view changes appear only
   * after the next update.
   */
  private Matrix4 boardTransform; // Holds panning and zooming transformations only
  private Matrix4 viewTransform;

  private float touchDistance; // User input
  /**
   * Zoom captured when the current pinch began; setZoom scales from this value, not from the live
   * zoom.
   */
  private float pinchStartZoom;

  public GameBoard(Assets assets, Sounds game, BoardDrawable settings, int winLength,
      int rowCount, int columnCount) {
    this.game = game;
    this.winLength = winLength;
    this.columnCount = columnCount;
    this.rowCount = rowCount;

    this.settings = settings;

    boardTransform = new Matrix4();
    viewTransform = new Matrix4();

    zoom = 1.0f;
    // Pan is limited to three quarters of the viewport each way, e.g. ±600 units for an 800-unit
    // width.
    maxPanX = (settings.viewportWidth * 3 / 4.0f); // Panning edges
    minPanX = -maxPanX;
    maxPanY = (settings.viewportHeight * 3 / 4.0f);
    minPanY = -maxPanY;

    pieceColumns = new ArrayList<CopyOnWriteArrayList<FallingPiece>>(columnCount);
    for (int i = 0; i < columnCount; i++) {
      pieceColumns.add(new CopyOnWriteArrayList<FallingPiece>());
    }
    moveHistory = new Stack<Move>();
    effects = new CopyOnWriteArrayList<GlowEffect>();

    grid = new int[columnCount][rowCount];
    tiles = new Sprite[columnCount][rowCount];

    columnBounds = new Rectangle[columnCount];

    // Cells are first sized to fill the viewport height; a height of 480 with 6 rows gives 80-unit
    // cells.
    boardHeight = settings.viewportHeight;
    cellSize = boardHeight / rowCount;

    // Shrink the cells if the board would be wider than the world
    if (cellSize * columnCount > settings.viewportWidth) {
      // With 12 columns those cells would make the board 960 wide, so on an 800-wide viewport each
      // cell shrinks to about 66.7 and the board height to 800.
      cellSize = settings.viewportWidth / columnCount;
      boardHeight = cellSize * rowCount;
    }

    boardWidth = cellSize * columnCount;
    // Top-left corner (x, y) in world coordinates
    float boardTLx = -boardWidth / 2;
    float boardTLy = boardHeight / 2;

    this.redTexture = assets.getTexture("board/redPiece.png");
    this.yellowTexture = assets.getTexture("board/yellowPiece.png");
    this.glowTexture = assets.getTexture("board/glow.png");
    // Scale piece size and gravity to the block size
    float blockScale = cellSize / assets.getTexture("board/block.png").getHeight();
    // Gravity and piece width scale by cell size over block texture height, so a fall across a
    // given number of cells takes the same time at any board size; being static, they take the
    // values of the most recently built board.
    FallingPiece.GRAVITY = DEFAULT_GRAVITY * blockScale;
    FallingPiece.WIDTH = blockScale * this.redTexture.getWidth();
    FallingPiece.HALF_WIDTH = FallingPiece.WIDTH / 2;

    for (int i = 0; i < columnBounds.length; i++) {
      columnBounds[i] =
          new Rectangle(boardTLx + cellSize * i, boardTLy - boardHeight, cellSize, boardHeight);
    }

    for (int i = 0; i < columnCount; i++) {
      for (int j = 0; j < rowCount; j++) {
        // Row 0 sits one cell below the top edge and each later row one cell lower, so higher row
        // indices lie nearer the bottom.
        Sprite tile = new Sprite(assets.getTexture("board/block.png"));
        // Coordinate system is centered, offset 1 block to bottom left
        tile.setBounds(boardTLx + cellSize * i, boardTLy - cellSize + -cellSize * j, cellSize, cellSize);
        tiles[i][j] = tile;
      }
    }
  }

  private static final float DEFAULT_GRAVITY = 1000;

  /**
   * In each column only the first piece meets the floor and each later piece meets the one before
   * it, so list order must match stacking order.
   */
  public final void update() {
    for (CopyOnWriteArrayList<FallingPiece> list : pieceColumns) {
      if (!list.isEmpty()) {
        FallingPiece firstElement = list.get(0);
        // Apply physics to first piece
        firstElement.update();
        // Positive when the piece's lower edge is at or below the board bottom; the tiny epsilon
        // makes a piece lying exactly on the floor count as touching it.
        float floorImpact =
            (-boardHeight / 2.0f) + FallingPiece.HALF_WIDTH - firstElement.y + .000001f;
        if (Float.compare(floorImpact, 0) > 0) {
          firstElement.y += floorImpact; // Apply floor collision to first
          // Only impacts faster than 30 units per second make a sound, so resting pieces stay
          // silent.
          if (Float.compare(-firstElement.velocityY, CANSOUNDTHRESHOLD) > 0) {
            playBounceSound(-firstElement.velocityY);
          }
          // Reflects and damps the speed; with bounce 0.2, a hit at -500 leaves 100 upward.
          firstElement.velocityY *= -firstElement.bounce;
        }
        for (int i = 1; i < list.size(); i++) {
          FallingPiece piece = list.get(i);
          FallingPiece lastPiece = list.get(i - 1);

          // Apply physics to the rest
          piece.update();
          // A gap of less than one piece width means overlap, and the piece is pushed up to rest
          // exactly on the one below.
          float thisImpact = lastPiece.y + FallingPiece.WIDTH - piece.y + .000001f;
          if (Float.compare(thisImpact, 0) > 0) {
            if (Float.compare(-piece.velocityY, CANSOUNDTHRESHOLD) > 0) {
              playBounceSound(-piece.velocityY);
            }
            piece.y += thisImpact; // Apply collision to this
            piece.velocityY *= -piece.bounce; // Bounce off the piece below
            // The lower piece is stopped and acts as the floor for the piece above during this
            // step.
            lastPiece.velocityY = 0; // Become temporary floor
          }
        }
      }
    }
    // Alpha moves by 1/60 per update, so a full fade in or out takes 60 updates before the
    // direction reverses.
    for (GlowEffect effect : effects) {
      if (effect.fading) {
        effect.alpha -= (1.00f / 60);
        if (effect.alpha < 0) {
          effect.alpha = 0;
          effect.fading = false;
        }
      } else {
        effect.alpha += (1.00f / 60);
        if (effect.alpha > 1) {
          effect.alpha = 1;
          effect.fading = true;
        }
      }
      // Puts the alpha byte in the top bits and keeps RGB from vertex 0; indices 2, 7, 12 and 17
      // are the colour slots of the sprite's four five-float vertices, and the mask matches libGDX
      // colour packing, which keeps the float from being a NaN.
      int fadeColor = (int) (effect.alpha * 255);
      int color = (fadeColor << 24 | (Float.floatToRawIntBits(effect.getVertices()[2]) & 0xffffff));
      effect.getVertices()[2] = Float.intBitsToFloat(color & 0xfeffffff);
      effect.getVertices()[7] = Float.intBitsToFloat(color & 0xfeffffff);
      effect.getVertices()[12] = Float.intBitsToFloat(color & 0xfeffffff);
      effect.getVertices()[17] = Float.intBitsToFloat(color & 0xfeffffff);
    }
    // In libGDX's column-major Matrix4, indices 0 and 5 are the x and y scale and 12 and 13 the x
    // and y translation.
    float[] posZoom = boardTransform.val;
    posZoom[12] = panX;
    posZoom[13] = panY;
    posZoom[0] = zoom;
    posZoom[5] = zoom;
  }

  /**
   * Pieces are drawn first so the tiles cover them, and glows go on top; afterwards the batch goes
   * back to the plain camera so later drawing is not panned or zoomed.
   */
  public final void draw(SpriteBatch spriteBatch) {
    viewTransform.set(settings.combined);
    Matrix4.mul(viewTransform.val, boardTransform.val);
    spriteBatch.setProjectionMatrix(viewTransform);
    spriteBatch.begin();
    // Render pieces
    for (CopyOnWriteArrayList<FallingPiece> list : pieceColumns) {
      for (FallingPiece piece : list) {
        piece.draw(spriteBatch);
      }
    }
    // Render board
    for (int i = 0; i < columnCount; i++) {
      for (int j = 0; j < rowCount; j++) {
        tiles[i][j].draw(spriteBatch);
      }
    }
    // Render glow
    for (GlowEffect effect : effects) {
      effect.draw(spriteBatch);
    }

    spriteBatch.end();
    spriteBatch.setProjectionMatrix(settings.combined);
  }

  private static final float CANSOUNDTHRESHOLD = 30f;

  private void playBounceSound(float v1) {
    // Volume rises with impact speed and is full at 300; a speed of 150 gives 0.5.
    v1 = (v1 > 300) ? 1 : v1 / 300;
    if (game.settings.sfxOn) {
      game.chipSound.play(v1 * game.settings.sfxVolume);
    }
  }

  /**
   * Returns false and changes nothing if the column has no empty cell; column must be a valid
   * index.
   */
  public final boolean dropPiece(int column, int player) {
    // Iterate column until I find an empty space
    boolean placed = false;
    for (int i = rowCount - 1; i >= 0; i--) {
      if (grid[column][i] == 0) {
        Texture textureToUse;
        if (player == 1) {
          textureToUse = redTexture;
        } else {
          textureToUse = yellowTexture;
        }
        float startCenterX = tiles[column][i].getX();
        startCenterX += cellSize / 2;
        // Bounce comes out as 0.1 or 0.2 and rotation as 0 to 359 degrees.
        Random rand = new Random(System.currentTimeMillis());
        float bounce = ((rand.nextInt(2) + 1) / 10f);
        int rotation = rand.nextInt(360);
        // Spawn position depends on the last dropped piece
        FallingPiece lastPiece =
            (moveHistory.isEmpty()) ? null : pieceColumns.get(moveHistory.peek().column).get(
                pieceColumns.get(moveHistory.peek().column).size() - 1);
        // With no earlier move the reference height is 0, the board centre.
        float lastPieceY = (lastPiece == null) ? 0.0f : lastPiece.y;
        FallingPiece piece =
            null;
        // A new piece normally starts just above the board top, but if the newest dropped piece
        // from any column is still above that, it starts 2.2 half-widths above that piece so the
        // two do not overlap.
        if (Float.compare(FallingPiece.HALF_WIDTH + lastPieceY, boardHeight / 2) < 0) {
          // Last piece is below the top of the board
          piece =
              new FallingPiece(textureToUse, startCenterX, boardHeight / 2 + FallingPiece.HALF_WIDTH
                  * 1.2f, bounce, rotation, column);
        } else {
          piece =
              new FallingPiece(textureToUse, startCenterX, lastPieceY + FallingPiece.HALF_WIDTH
                  * 2.2f, bounce, rotation, column);
        }
        // The piece is added last, keeping the bottom-first order, while the grid cell is set at
        // once so win checks do not wait for the animation.
        pieceColumns.get(column).add(piece);
        grid[column][i] = player; // Add to grid for win check
        moveHistory.add(new Move(column, i));
        placed = true;
        break;
      }
    }
    return placed;
  }

  /**
   * Removes the newest piece from its column list and clears its grid cell; returns false when
   * there is no history.
   */
  public final boolean undoMove() {
    boolean removed = false;
    if (!moveHistory.isEmpty()) {
      Move revertMove = moveHistory.pop();
      pieceColumns.get(revertMove.column).remove(pieceColumns.get(revertMove.column).size() - 1);
      grid[revertMove.column][revertMove.row] = 0;
      removed = true;
    }
    return removed;
  }

  private void addGlow(float x, float y, float width, float height) {
    GlowEffect glow = new GlowEffect(glowTexture);
    glow.setBounds(x, y, width, height);
    effects.add(glow);
  }

  /**
   * Needs a non-empty move history, because peek on an empty Stack throws. Checks the newest
   * move's two diagonals, its row and its column in that order and stops at the first line found;
   * every window tried contains the newest cell. Returns the player value, 0 when the top row is
   * full with no winner, or -1 otherwise, and adds one glow per cell of a found line.
   */
  public final int checkWinner() {
    int lastMoveColumn = moveHistory.peek().column;
    int lastMoveRow = moveHistory.peek().row;

    int maxWinLengthIndex = winLength - 1;
    int currSum;
    int winner;
    Move[] lastConnections1 = new Move[8];
    // Windows start down-left of the move and walk up-right; with winLength 4 and move (3,2), the
    // starts are (0,5), (1,4), (2,3) and (3,2).
    for (winner = -1, currSum = (lastMoveColumn - maxWinLengthIndex); currSum <= lastMoveColumn
        && (lastMoveRow + (lastMoveColumn - currSum)) >= lastMoveRow; currSum++) {
      int startCol = currSum;
      int startRow = lastMoveRow + (lastMoveColumn - startCol);
      // Starts below the bottom row or left of column 0 are skipped; the inner loop drops windows
      // that run off the top or the right.
      if (startRow < rowCount && startCol >= 0) {
        int connectionCounter = 0;
        lastConnections1[connectionCounter++] = new Move(startCol, startRow);
        for (int i = 1; i < winLength; i++) {
          // Check if outside 'game board'
          if (startRow - i < 0 || startCol + i >= columnCount) {
            connectionCounter = 0;
            break;
          }
          if (grid[startCol][startRow] != grid[startCol + i][startRow - i]) {
            connectionCounter = 0;
            break;
          } else {
            lastConnections1[connectionCounter++] = new Move(startCol + i, startRow - i);
          }
          if (i == maxWinLengthIndex) {
            // Glows reuse the bounds of the matching tile sprites, so they line up with the board
            // cells.
            for (int j = 0; j < winLength; j++) {
              Sprite newGlow = tiles[lastConnections1[j].column][lastConnections1[j].row];
              addGlow(newGlow.getX(), newGlow.getY(), newGlow.getWidth(), newGlow.getHeight());
            }
            winner = grid[startCol][startRow];
            break;
          }
        }
      }
      if (winner > 0) {
        break;
      }
    }
    if (winner <= 0) {
      int diagonalMaxIndex = winLength - 1;
      Move[] lastConnections2 = new Move[8];
      // Starts run from (column+winLength-1, row+winLength-1) back to the move itself, each window
      // walking up-left.
      for (currSum = (lastMoveColumn + diagonalMaxIndex); currSum >= lastMoveColumn
          && (lastMoveRow + (-lastMoveColumn + currSum)) >= lastMoveRow; currSum--) {
        int startCol = currSum;
        int startRow = startCol - lastMoveColumn + lastMoveRow;
        if (startRow < rowCount && startCol < columnCount) {
          int connectionCounter = 0;
          lastConnections2[connectionCounter++] = new Move(startCol, startRow);
          for (int i = 1; i < winLength; i++) {
            // Check if outside 'game board'
            if (startRow - i < 0 || startCol + -i < 0) {
              connectionCounter = 0;
              break;
            }
            if (grid[startCol][startRow] != grid[startCol + -i][startRow - i]) {
              connectionCounter = 0;
              break;
            } else {
              lastConnections2[connectionCounter++] = new Move(startCol + -i, startRow - i);
            }
            if (i == diagonalMaxIndex) {
              for (int j = 0; j < winLength; j++) {
                Sprite newGlow = tiles[lastConnections2[j].column][lastConnections2[j].row];
                addGlow(newGlow.getX(), newGlow.getY(), newGlow.getWidth(), newGlow.getHeight());
              }
              winner = grid[startCol][startRow];
              break;
            }
          }
        }
        if (winner > 0) {
          break;
        }
      }
      if (winner <= 0) {
        int horizontalMaxIndex = winLength - 1;
        int[] lastConnections3 = new int[8];
        // Starts run from winLength-1 columns left of the move up to the move, each window walking
        // right along its row.
        for (winner = -1, currSum = (lastMoveColumn - horizontalMaxIndex); currSum <= lastMoveColumn; currSum++) {
          int startCol = currSum;
          if (startCol >= 0) {
            int connectionCounter = 0;
            lastConnections3[connectionCounter++] = startCol;
            for (int i = 1; i < winLength; i++) {
              if (startCol + i >= columnCount) {
                connectionCounter = 0;
                break;
              }
              if (grid[startCol][lastMoveRow] != grid[startCol + i][lastMoveRow]) {
                connectionCounter = 0;
                break;
              } else {
                lastConnections3[connectionCounter++] = startCol + i;
              }
              if (i == horizontalMaxIndex) {
                for (int j = 0; j < winLength; j++) {
                  Sprite newGlow = tiles[lastConnections3[j]][lastMoveRow];
                  addGlow(newGlow.getX(), newGlow.getY(), newGlow.getWidth(), newGlow.getHeight());
                }
                winner = grid[startCol][lastMoveRow];
                break;
              }
            }
          }
          if (winner > 0) {
            break;
          }
        }
        if (winner <= 0) {
          int verticalMaxIndex = winLength - 1;
          int[] lastConnections4 = new int[8];
          // Starts run from winLength-1 rows above the move down to it, each window walking toward
          // higher row indices.
          for (winner = -1, currSum = (lastMoveRow - verticalMaxIndex); currSum <= lastMoveRow; currSum++) {
            int startRow = currSum;
            if (startRow >= 0) {
              int connectionCounter = 0;
              lastConnections4[connectionCounter++] = startRow;
              for (int i = 1; i < winLength; i++) {
                if (startRow + i >= rowCount) {
                  connectionCounter = 0;
                  break;
                }
                if (grid[lastMoveColumn][startRow] != grid[lastMoveColumn][startRow + i]) {
                  connectionCounter = 0;
                  break;
                } else {
                  lastConnections4[connectionCounter++] = startRow + i;
                }
                if (i == verticalMaxIndex) {
                  for (int j = 0; j < winLength; j++) {
                    Sprite newGlow = tiles[lastMoveColumn][lastConnections4[j]];
                    addGlow(newGlow.getX(), newGlow.getY(), newGlow.getWidth(), newGlow.getHeight());
                  }
                  winner = grid[lastMoveColumn][startRow];
                  break;
                }
              }

            }
            if (winner > 0) {
              break;
            }
          }
          if (winner <= 0) {
            // Row 0 is the top row, so a tie means every column's top cell is filled.
            boolean tie = true;
            for (int j = 0; j < columnCount; j++) {
              if (grid[j][0] == 0) {
                tie = false;
                break;
              }
            }
            winner = (tie) ? 0 : -1;
          }
        }
      }
    }
    return winner;
  }

  /**
   * Undoes pan and zoom by inverting boardTransform, then returns the first column rectangle
   * containing the point, or -1; the matrix only changes in update, so the result reflects the
   * last update.
   */
  public final int columnAt(float touchX, float touchY) {
    Matrix4 transMatrix = new Matrix4(boardTransform);
    transMatrix.inv();
    float[] touchCoords = {touchX, touchY, 0};
    Matrix4.mulVec(transMatrix.val, touchCoords);
    for (int i = 0; i < columnBounds.length; i++) {
      if (columnBounds[i].contains(touchCoords[0], touchCoords[1])) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Each axis is clamped on its own to the limits set in the constructor.
   */
  public final void pan(float distanceX, float distanceY) {
    panX += distanceX;
    panY += distanceY;
    if (panX > maxPanX) {
      panX = maxPanX;
    } else if (panX < minPanX) {
      panX = minPanX;
    }
    if (panY > maxPanY) {
      panY = maxPanY;
    } else if (panY < minPanY) {
      panY = minPanY;
    }
  }

  public final void setZoom(float scaleAmount) {
    // Scales the zoom captured by beginPinch and clamps it to 1 to 3; a start of 2 with factor 1.8
    // gives 3.6, clamped to 3.
    zoom = (Math.max(1.0f, Math.min((pinchStartZoom * scaleAmount), 3.0f)));
  }

  public final void beginPinch(float originalDistance) {
    touchDistance = originalDistance;
    pinchStartZoom = zoom;
  }

  /**
   * Exact float equality shows whether the gesture still has the starting distance recorded by
   * beginPinch.
   */
  public final boolean isPinchDistance(float originalDistance) {
    return (Float.compare(touchDistance, originalDistance) == 0);
  }

  public final void applyProjection(SpriteBatch spriteBatch, ShapeRenderer shapeRenderer) {
    spriteBatch.setProjectionMatrix(settings.combined);
    shapeRenderer.setProjectionMatrix(settings.combined);
  }

  /**
   * The board matrix picks these values up at the next update.
   */
  public final void resetView() {
    panX = 0;
    panY = 0;
    zoom = 1.0f;
  }

  /**
   * Each column is a new array, so changing the copy leaves the board untouched.
   */
  public final int[][] copyGrid() {
    int[][] gridCopy = new int[grid.length][];
    for (int i = 0; i < columnCount; i++) {
      gridCopy[i] = new int[rowCount];
      System.arraycopy(grid[i], 0, gridCopy[i], 0, rowCount);
    }
    return gridCopy;
  }

  public final int moveCount() {
    // Returns one more than the recorded moves; after three drops it is 4.
    return moveHistory.size() + 1;
  }
}
