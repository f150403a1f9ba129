package com.ixrolio.connectfourplus.board;

import java.util.ArrayList;

/**
 * Stateless helpers over a grid indexed [column][row], where row 0 is the top and 0 marks an empty
 * cell.
 */
public final class BoardLogic {
  /**
   * Drops a piece into the lowest empty space of grid[column]. If the column is full, this does
   * nothing and returns false.
   */
  public static boolean dropPiece(int[][] grid, int column, int player) {
    boolean dropped = false;
    // Scans from the bottom row up, so the piece lands on the lowest empty cell; grid[0].length is
    // taken as the row count of every column.
    for (int i = grid[0].length - 1; i >= 0; i--) {
      if (grid[column][i] == 0) {
        grid[column][i] = player;
        dropped = true;
        break;
      }
    }
    return dropped;
  }

  /**
   * Removes the top piece from grid[column].
   */
  public static void removeTopPiece(int[][] grid, int column) {
    // Scanning from row 0 down finds the topmost piece; an empty column is left unchanged.
    for (int i = 0; i < grid[0].length; i++) {
      if (grid[column][i] != 0) {
        grid[column][i] = 0;
        break;
      }
    }
  }

  /**
   * Returns the player who won in grid[lastMoveColumn], winLength-connect, or -1 if no one has won
   * or the column is empty, or 0 if it's a tie.
   */
  public static int findWinner(int[][] grid, int winLength, int lastMoveColumn) {
    // Top filled space in that column gives the row to check
    int lastMoveRow = topFilledRow(grid, lastMoveColumn);
    if (lastMoveRow == -1) {
      return -1;
    }

    int numColumns = grid.length;

    // Check bottom left to top right first
    int maxWinLengthIndex = winLength - 1;
    int currSum;
    int winner = -1;
    // Each start is the lower-left end of a window of winLength cells that includes the last move;
    // with winLength 4 and the move at column 3, row 2, the starts are (0,5), (1,4), (2,3) and
    // (3,2).
    for (currSum = (lastMoveRow + maxWinLengthIndex); currSum >= lastMoveRow; currSum--) {
      // Check bottom spaces along diagonal
      int startRow = currSum;
      int startCol = lastMoveColumn - (currSum - lastMoveRow);
      if (startRow < grid[0].length && startCol >= 0) {
        // Check up-right of bottom space
        for (int i = 1; i < winLength; i++) {
          if (startRow - i < 0 || startCol + i >= numColumns) {
            break;
          }
          if (grid[startCol][startRow] != grid[startCol + i][startRow - i]) {
            break;
          }
          if (i == maxWinLengthIndex) {
            winner = grid[startCol][startRow];
            break;
          }
        }
      }
      // Every window checked includes the last move's cell, so a full match is that player's
      // value, never 0, and winner > 0 means a win.
      if (winner > 0) {
        break;
      }
    }
    if (winner <= 0) {
      // Check top left to bottom right
      numColumns = grid.length;
      int numRows = grid[0].length;
      for (currSum = (lastMoveRow + maxWinLengthIndex); currSum >= lastMoveRow; currSum--) {
        int maxRow = currSum;
        // Mirror of the first check: (maxCol, maxRow) is the lower-right end of a window, which
        // runs up-left toward row 0.
        int maxCol = currSum - lastMoveRow + lastMoveColumn;
        if (maxCol < numColumns && maxRow < numRows) {
          // Check up-left of bottom space
          for (int i = 1; i < winLength; i++) {
            if (maxCol - i < 0 || maxRow - i < 0) {
              break;
            }
            if (grid[maxCol][maxRow] != grid[maxCol - i][maxRow - i]) {
              break;
            }
            if (i == maxWinLengthIndex) {
              winner = grid[maxCol][maxRow];
              break;
            }
          }
        }
        if (winner > 0) {
          break;
        }
      }
      if (winner <= 0) {
        // Check Horizontal
        numColumns = grid.length;
        // Windows start up to winLength - 1 columns left of the move; starts off the left edge are
        // skipped.
        for (currSum = lastMoveColumn - maxWinLengthIndex; currSum <= lastMoveColumn; currSum++) {
          int maxCol = currSum;
          if (maxCol >= 0) {
            for (int i = 1; i < winLength; i++) {
              if (maxCol + i >= numColumns) {
                break;
              }
              if (grid[maxCol][lastMoveRow] != grid[maxCol + i][lastMoveRow]) {
                break;
              }
              if (i == maxWinLengthIndex) {
                winner = grid[maxCol][lastMoveRow];
                break;
              }
            }
          }
          if (winner > 0) {
            break;
          }
        }
      }
      if (winner <= 0) {
        // Check Vertical
        numRows = grid[0].length;
        // Windows start up to winLength - 1 rows above the move and run downward.
        for (currSum = lastMoveRow - maxWinLengthIndex; currSum <= lastMoveRow; currSum++) {
          int maxRow = currSum;
          if (maxRow >= 0) {
            for (int i = 1; i < winLength; i++) {
              if (maxRow + i >= numRows) {
                break;
              }
              if (grid[lastMoveColumn][maxRow] != grid[lastMoveColumn][maxRow + i]) {
                break;
              }
              if (i == maxWinLengthIndex) {
                winner = grid[lastMoveColumn][maxRow];
                break;
              }
            }
          }
          if (winner > 0) {
            break;
          }
        }
      }
      if (winner <= 0) {
        // Check Tie
        boolean isTie = true;
        for (int i = 0; i < grid.length; i++) {
          // A column is full when its top cell is set, so no empty top cell means the whole board
          // is full.
          if (grid[i][0] == 0) {
            isTie = false;
            break;
          }
        }
        // Check Game Continues
        winner = isTie ? 0 : -1;
      }
    }
    return winner;
  }

  /**
   * Returns the row index of the highest piece in column, or -1 when the column is empty.
   */
  public static int topFilledRow(int[][] grid, int column) {
    int topFilledSpace = -1;
    for (int i = 0; i < grid[0].length; i++) {
      if (grid[column][i] != 0) {
        topFilledSpace = i;
        break;
      }
    }
    return topFilledSpace;
  }

  /**
   * Returns a list of column indices that are open in grid.
   */
  public static ArrayList<Integer> openColumns(int[][] grid) {
    int numColumns = grid.length;
    ArrayList<Integer> openColumns = new ArrayList<Integer>(numColumns);
    for (int i = 0; i < numColumns; i++) {
      if (grid[i][0] == 0) {
        openColumns.add(i);
      }
    }
    return openColumns;
  }
}
