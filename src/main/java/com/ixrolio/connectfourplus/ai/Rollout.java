/*
 * Plays one random game from a search node's stored position on the caller's grid and scores it
 * for the given player: 1 for a win, 0 for a loss, 0.5 when the final result is 0. Every move
 * played is appended to goodMoves if the given player made it, or to badMoves otherwise.
 */
package com.ixrolio.connectfourplus.ai;

import com.ixrolio.connectfourplus.board.BoardLogic;
import com.ixrolio.connectfourplus.board.Move;
import java.util.ArrayList;
import java.util.Random;

public final class Rollout
{
	public static double playout(final int[][] grid, final int winLength,
			SearchNode node, final int player,
			ArrayList<Move> goodMoves, ArrayList<Move> badMoves)
	{
		// Unseeded, so playouts within the same millisecond still play different games.
		final Random rng = new Random();

		// Overwrites the caller's grid with the node's stored position, so its previous contents
		// are lost.
		node.saveState(grid);
		
		int result = node.result;
		int currentPlayer = node.player;

		// A negative result means play goes on; a node whose result is already at least 0 is
		// scored at once with no moves.
		while (result < 0)
		{
			final ArrayList<Integer> columns = BoardLogic.openColumns(grid);

			// Before any random move, the mover takes a move that wins at once; each try is undone
			// so later columns test the same position.
			for (int column : columns)
			{
				BoardLogic.dropPiece(grid, column, currentPlayer);
				
				if (BoardLogic.findWinner(grid, winLength, column) > 0)
				{
					int row = BoardLogic.topFilledRow(grid, column);

					record(new Move(column, row), currentPlayer, player, goodMoves, badMoves);

					return currentPlayer == player ? 1.0 : 0.0;
				}

				BoardLogic.removeTopPiece(grid, column);
			}

			// If no column wins, one open column is picked uniformly at random.
			int index = rng.nextInt(columns.size());

			int column = columns.get(index);
			BoardLogic.dropPiece(grid, column, currentPlayer);
			
			result = BoardLogic.findWinner(grid, winLength, column);
			int row = BoardLogic.topFilledRow(grid, column);

			record(new Move(column, row), currentPlayer, player, goodMoves, badMoves);

			// Turns alternate between players 1 and 2.
			currentPlayer = currentPlayer == 1 ? 2 : 1;
		}

		return (result == player ? 1.0 : (result == 0 ? 0.5 : 0));
	}

	private static void record(final Move move, final int currentPlayer, final int player,
			ArrayList<Move> goodMoves, ArrayList<Move> badMoves)
	{
		if (currentPlayer == player)
		{
			goodMoves.add(move);
		}
		else
		{
			badMoves.add(move);
		}
	}
}
