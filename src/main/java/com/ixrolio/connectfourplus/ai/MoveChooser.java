/*
 * Chooses the computer's column by trying, in order, a move that wins at once, a move read from
 * the stored move trees, a move that stops the opponent winning next, and a time-limited
 * MoveSearch. The trees are used only above difficulty 6 on a 7-column, 6-row, four-in-a-row
 * board. The search runs on the calling thread while other threads may set the volatile paused and
 * cancelled flags. Messages collect in a log that the trees also write to, and are sent to the
 * output as status text.
 */
package com.ixrolio.connectfourplus.ai;

import com.ixrolio.connectfourplus.AndroidHandler;
import com.ixrolio.connectfourplus.board.BoardLogic;
import com.ixrolio.connectfourplus.board.GameBoard;
import com.ixrolio.connectfourplus.board.Move;

public final class MoveChooser
{
	private int player;
	private int opponent;
	public int difficulty;

	public volatile boolean cancelled;
	public volatile boolean paused;
	public volatile long budgetMillis;
	public volatile long lastTick;

	public GameBoard board;

	private AndroidHandler output;

	private StringBuilder log;
	public MoveTree perfectTree;
	public MoveTree playerTree;
	private boolean useTrees;

	public MoveChooser(final AndroidHandler output, final GameBoard board, int difficulty, final int opponent, final int player)
	{
		this.output = output;
		this.board = board;
		this.difficulty = difficulty;
		this.opponent = opponent;
		this.player = player;

		lastTick = System.currentTimeMillis();
		log = new StringBuilder();

		// Trees are built only for this one layout; any other board size goes straight from the
		// tactical checks to the search.
		if (board.winLength == 4 && board.rowCount == 6 && board.columnCount == 7)
		{
			useTrees = true;
		}

		// perfectTree is owner 0 and playerTree loads the file for the side the computer plays,
		// both writing into the same log. They stay null unless both conditions hold, so every
		// later use tests the same conditions first.
		if (difficulty > 6 && useTrees)
		{
			perfectTree = new MoveTree(log, 0);

			if (player == 1)
			{
				playerTree = new MoveTree(log, 1);
			}
			else
			{
				playerTree = new MoveTree(log, 2);
			}
		}
	}

	public final int chooseMove()
	{
		lastTick = System.currentTimeMillis();

		// check for an immediate win
		// if found, play it and end early
		final int[][] grid = board.copyGrid();
		int column = 0;
		int winner = 0;

		for (final int candidate : BoardLogic.openColumns(grid))
		{
			column = candidate;

			// Each candidate is tried on a copy of the grid and undone by removeTopPiece, so the
			// next candidate sees the original position; a failed drop skips the column.
			if (!BoardLogic.dropPiece(grid, column, player))
			{
				continue;
			}

			winner = BoardLogic.findWinner(grid, board.winLength, column);

			if (winner > 0)
			{
				output.setStatusText("I win!\n");
				return column;
			}

			BoardLogic.removeTopPiece(grid, column);
		}

		// -1 means no move chosen yet, and the tree stage returns only when a tree sets it to
		// something else.
		column = -1;

		// The log is cleared only after the win check, because a win returns with its own message.
		log.setLength(0);

		// check the logic trees
		// choose a move and then track that move down the tree
		if (difficulty > 6 && useTrees && (!perfectTree.finished || !playerTree.finished))
		{
			// advance both trees
			if (board.moveCount() > 1)
			{
				// The latest history entry is the opponent's reply, fed to both trees so their
				// cursors match the board before a move is picked.
				int opponentsCol = (board.moveHistory.isEmpty() ? null : (Move) board.moveHistory.peek()).column;

				log.append("Opponent played " + opponentsCol + "\n");

				if (!perfectTree.finished)
				{
					perfectTree.advance(opponentsCol);
				}

				if (!playerTree.finished)
				{
					playerTree.advance(opponentsCol);
				}
			}

			// attempt to find a move from the trees
			if (!perfectTree.finished)
			{
				column = perfectTree.pickMove();

				log.append("Perfect tree returned " + column + "\n");
			}
			else if (!playerTree.finished)
			{
				column = playerTree.pickMove();

				log.append("Player tree returned " + column + "\n");
			}

			// if we found a move, advance the trees before returning
			if (column != -1)
			{
				// advance both trees
				if (!perfectTree.finished)
				{
					// The chosen move is fed back as well, so the next call's advance with the
					// opponent's reply starts from the right node.
					perfectTree.advance(column);
				}

				if (!playerTree.finished)
				{
					playerTree.advance(column);
				}

				output.setStatusText(log.toString());

				return column;
			}
			else
			{
				log.append("Unable to retrieve best move. Both trees are finished.\n");
			}
		}

		// block opponent from winning on next move if possible
		final int[][] blockingBoard = board.copyGrid();

		// Same copy, try and undo pattern as the win check, but dropping the opponent's piece to
		// find a square it would win on.
		for (final int candidate : BoardLogic.openColumns(blockingBoard))
		{
			column = candidate;

			if (!BoardLogic.dropPiece(blockingBoard, column, opponent))
			{
				continue;
			}

			winner = BoardLogic.findWinner(blockingBoard, board.winLength, column);

			if (winner > 0)
			{
				log.append("Blocking opponent's win. Playing " + column + ".");

				output.setStatusText(log.toString());

				return column;
			}

			BoardLogic.removeTopPiece(blockingBoard, column);
		}

		// Difficulty 1 to 9 maps to 50 up to 8000 ms; any other value keeps 1000 ms. For example,
		// difficulty 7 gives 3000 ms.
		budgetMillis = 1000;

		if (difficulty == 1)
		{
			budgetMillis = 50;
		}
		else if (difficulty == 2)
		{
			budgetMillis = 100;
		}
		else if (difficulty == 3)
		{
			budgetMillis = 250;
		}
		else if (difficulty == 4)
		{
			budgetMillis = 500;
		}
		else if (difficulty == 5)
		{
			budgetMillis = 1000;
		}
		else if (difficulty == 6)
		{
			budgetMillis = 1700;
		}
		else if (difficulty == 7)
		{
			budgetMillis = 3000;
		}
		else if (difficulty == 8)
		{
			budgetMillis = 5000;
		}
		else if (difficulty == 9)
		{
			budgetMillis = 8000;
		}

		MoveSearch moveSearch = new MoveSearch(board, log, player, opponent);
		int i = 0;

		while (true)
		{
			long timeSpent = (System.currentTimeMillis() - lastTick);

			// The search stops at the time budget or at 200000 iterations, whichever comes first.
			if (timeSpent >= budgetMillis || i >= 200000)
			{
				break;
			}

			while (paused)
			{
				// Resetting lastTick while paused means paused time is not charged, and after
				// resuming the full budget starts again.
				lastTick = System.currentTimeMillis();

				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			if (cancelled)
			{
				// -1 tells the caller that no move was chosen.
				return -1;
			}

			moveSearch.iterate();

			i++;
		}

		column = moveSearch.bestMove();

		log.append("Iterations " + i + "\n");

		output.setStatusText(log.toString());

		return column;
	}
}
