/*
 * Holds a column-major int matrix sized cols by rows.
 */
package com.ixrolio.connectfourplus.board;

public final class Grid {
  public int[][] cells;

  public Grid(int cols, int rows) {
    this.cells = new int[cols][rows];
  }
}
