package com.ixrolio.connectfourplus.board;

/**
 * Cells start at 0, meaning empty; indexed [column][row].
 */
public final class Grid {
  public int[][] grid;

  public Grid(int cols, int rows) {
    this.grid = new int[cols][rows];
  }
}
