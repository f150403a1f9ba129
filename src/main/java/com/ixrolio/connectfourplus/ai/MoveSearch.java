package com.ixrolio.connectfourplus.ai;

import com.ixrolio.connectfourplus.board.BoardLogic;
import com.ixrolio.connectfourplus.board.GameBoard;
import com.ixrolio.connectfourplus.board.Move;
import java.util.ArrayList;

/**
 * Monte Carlo tree search from the board's position, with player to move. A node's player is the
 * side to move in its position, and its score sums the playout results from that side's view.
 */
public final class MoveSearch
{
	private static final double EXPLORATION = Math.sqrt(2);

	private GameBoard board;
	private StringBuilder log;
	private int player;
	private int opponent;

	private SearchNode root;

	// Scratch grid that the nodes' positions are copied into
	private int[][] grid;

	private ArrayList<Move> goodMoves;
	private ArrayList<Move> badMoves;

	public MoveSearch(final GameBoard board, final StringBuilder log, final int player, final int opponent)
	{
		this.board = board;
		this.log = log;
		this.player = player;
		this.opponent = opponent;

		grid = board.copyGrid();

		goodMoves = new ArrayList<Move>();
		badMoves = new ArrayList<Move>();

		root = new SearchNode(-1, -1, board, player, -1, null);
		root.loadState(grid);

		// The root's moves exist from the start, so bestMove always has a column to choose.
		for (final int column : BoardLogic.openColumns(grid))
		{
			addChild(root, column);
		}
	}

	/**
	 * One step: descends by the best bound until a position still has an untried column, adds the
	 * child for that column, plays one game out from there and adds the result to every node on
	 * the way.
	 */
	public final void iterate()
	{
		SearchNode node = root;

		while (!node.isFinished())
		{
			node.saveState(grid);

			final ArrayList<Integer> columns = BoardLogic.openColumns(grid);

			// Children are added in the order of the open columns, so the next untried one follows
			// the last child.
			if (node.children.size() < columns.size())
			{
				node = addChild(node, columns.get(node.children.size()));

				break;
			}

			node = select(node);

			// A child not yet played out is played out first.
			if (node.visits == 0)
			{
				break;
			}
		}

		goodMoves.clear();
		badMoves.clear();

		final double value = Rollout.playout(grid, board.winLength, node, player, goodMoves, badMoves);

		while (node != null)
		{
			node.update(value, player);

			node = node.parent;
		}
	}

	/**
	 * Returns the column searched most often from the root.
	 */
	public final int bestMove()
	{
		SearchNode best = root.children.get(0);

		for (final SearchNode child : root.children)
		{
			if (child.visits > best.visits)
			{
				best = child;
			}
		}

		// A child's score is from the opponent's view, so player's share is the rest.
		final double winRate = best.visits == 0 ? 0 : 1 - best.score / best.visits;

		log.append("Playing " + best.move.column + " after " + best.visits + " visits, win rate "
				+ (int) (winRate * 100) + "%\n");

		return best.move.column;
	}

	/**
	 * Returns a child that wins for the side to move in node, else an unvisited child, else the
	 * child with the highest upper bound for that side.
	 */
	private SearchNode select(final SearchNode node)
	{
		SearchNode best = null;
		double bestBound = Double.NEGATIVE_INFINITY;

		final double logVisits = Math.log(node.visits);

		for (final SearchNode child : node.children)
		{
			if (child.isFinished() && child.result == node.player)
			{
				return child;
			}
		}

		for (final SearchNode child : node.children)
		{
			if (child.visits == 0)
			{
				return child;
			}

			// The child's score is from the other side's view.
			final double bound = 1 - child.score / child.visits
					+ EXPLORATION * Math.sqrt(logVisits / child.visits);

			if (bound > bestBound)
			{
				bestBound = bound;
				best = child;
			}
		}

		return best;
	}

	/**
	 * Adds the child of node for column, the other side to move in it.
	 */
	private SearchNode addChild(final SearchNode node, final int column)
	{
		node.saveState(grid);

		BoardLogic.dropPiece(grid, column, node.player);

		final int row = BoardLogic.topFilledRow(grid, column);
		final int result = BoardLogic.findWinner(grid, board.winLength, column);

		final SearchNode child = new SearchNode(column, row, board, node.player == player ? opponent : player, result, node);
		child.depth = node.depth + 1;
		child.loadState(grid);

		node.children.add(child);

		return child;
	}
}
