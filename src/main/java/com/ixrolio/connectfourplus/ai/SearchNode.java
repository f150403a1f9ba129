/*
 * Node of a game-search tree holding the move that reached it, the player, a result where any
 * value of 0 or more marks a finished position, a visit count, an accumulated score, weight and
 * prior, and its own copy of a board grid. loadState copies a grid into the node and saveState
 * copies it back out; Rollout uses saveState to start a playout from the node's position.
 */
package com.ixrolio.connectfourplus.ai;

import com.ixrolio.connectfourplus.board.Grid;
import com.ixrolio.connectfourplus.board.GameBoard;
import com.ixrolio.connectfourplus.board.Move;
import java.util.ArrayList;

public final class SearchNode
{
	public Move move;
	
	public SearchNode parent;
	public ArrayList<SearchNode> children;
	
	public int player;
	public int result;
	public int depth;

	public double weight;
	public double prior;

	public double score;

	public int visits;
	
	private Grid state;
	
	public SearchNode(final int column, final int row, final GameBoard board, int player, int result, SearchNode parent)
	{
		// Takes the grid size from the board.
		this(column, row, board.columnCount, board.rowCount, player, result, parent);
	}
	
	private SearchNode(final int column, final int row, final int columnCount, final int rowCount, int player, int result, SearchNode parent)
	{
		move = new Move(column, row);

		this.player = player;
		this.result = result;
		this.parent = parent;
		
		state = new Grid(columnCount, rowCount);
		
		children = new ArrayList<SearchNode>(columnCount);
		
		prior = 1.0;
	}
	
	/**
	 * Counts a visit and adds the value as seen from this node's player.
	 */
	public final void update(final double value, final int player)
	{
		visits += 1;

		if (this.player == player)
		{
			score += value;
		}
		else
		{
			// This is the same as adding 1 - value: for the other player, a value of 1.0 adds 0,
			// 0.0 adds 1 and 0.5 adds 0.5.
			score -= value - 1;
		}
	}
	
	/**
	 * gridIn needs at least cells.length rows, each at least as long as cells[0].
	 */
	public final void loadState(final int[][] gridIn)
	{
		Grid grid = state;
		
		for (int i = 0; i < grid.cells.length; i++)
		{
			System.arraycopy(gridIn[i], 0, grid.cells[i], 0, grid.cells[0].length);
		}
	}
	
	public final void saveState(final int[][] gridOut)
	{
		final Grid grid = state;

		for (int i = 0; i < grid.cells.length; i++)
		{
			System.arraycopy(grid.cells[i], 0, gridOut[i], 0, grid.cells[0].length);
		}
	}

    public final boolean isFinished()
    {
        return result >= 0;
    }
}
