/*
 * Column and row of one placed piece, as kept in move history.
 */
package com.ixrolio.connectfourplus.board;

public final class Move {
  public int column;
  public int row;

  public Move() {
    super();
  }

  public Move(int column, int row) {
    super();
    this.column = column;
    this.row = row;
  }
}
