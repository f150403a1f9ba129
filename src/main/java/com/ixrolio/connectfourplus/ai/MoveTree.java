/*
 * Builds a tree of column moves from bundled text assets, then walks a cursor down it as moves are
 * played, with pickMove choosing a random child of the cursor. Owner 0 loads one file; owners 1
 * and 2 load their own file and then merge in extra move lines from a second one. Reaching a leaf,
 * or advancing with a column that is not a child of the cursor, sets finished, and only rewind
 * clears it.
 */
package com.ixrolio.connectfourplus.ai;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.Random;
import java.util.regex.Pattern;

public final class MoveTree
{
	private MoveNode root;
	private MoveNode current;
	/**
	 * Package-private, so callers in this package check it before calling advance or pickMove.
	 */
	boolean finished;
	private StringBuilder log;
	/**
	 * The root counts as depth 1, advance adds one per step and rewind climbs back.
	 */
	private int depth = 1;

	// owner IDs: 0 is perfect, 1 is player 1, 2 is player 2.
	private int owner;

	public MoveTree(final StringBuilder log, int owner)
	{
		this.log = log;
		
		this.owner = owner;

		root = new MoveNode(-1, null);
		current = root;

		if (owner == 0)
		{
			loadTree("cpu/perfect_moves.txt");
		}
		else if (owner == 1)
		{
			loadTree("cpu/p1_perfect_moves.txt");
		}
		else
		{
			loadTree("cpu/p2_perfect_moves.txt");
		}

		// Player trees merge extra lines on top of the loaded tree; the perfect tree uses only its
		// one file.
		if (owner > 0)
		{
			loadExtraMoves();
		}
	}

	public final int pickMove()
	{
		// Seeded from the clock on each call, so every child of the cursor is equally likely; the
		// cursor needs at least one child.
		Random rng = new Random(System.currentTimeMillis());
		int index = rng.nextInt(current.children.size());

		int column = current.children.get(index).column;

		if (column == -1)
		{
			log.append("ERROR: (-1) Getting move from move tree when match should already be over\n");
		}
		
		return column;
	}

	public final void advance(int column)
	{
		// Only the first child whose column matches is followed.
		for (final MoveNode moveNode : current.children)
		{
			if (moveNode.column == column)
			{
				depth += 1;
				current = moveNode;

				if (current.children.isEmpty())
				{
					finished = true;

					if (owner == 0)
					{
						log.append("Reached end of perfect tree. Finishing tree...\n");
					}
					else
					{
						log.append("Reached end of player tree. Finishing tree...\n");
					}
				}
				else
				{
					if (owner == 0)
					{
						log.append("Next perfect moves: ");
					}
					else
					{
						log.append("Next player moves: ");
					}
					
					for (final MoveNode child : current.children)
					{
						log.append(child.column + " ");
					}

					log.append('\n');
				}

				return;
			}
		}

		if (owner == 0)
		{
			log.append("Deviating from perfect tree. Finishing tree...\n");
		}
		else
		{
			log.append("Deviating from player tree. Finishing tree...\n");
		}
		
		finished = true;
	}

	/**
	 * Climbs parent links until depth equals level: for example, depth 5 with level 3 climbs
	 * twice. Level should be between 1 and the current depth; a deeper level moves nothing and
	 * leaves finished as it was.
	 */
	public final void rewind(final int level)
	{
		while (this.depth > level)
		{
			this.current = this.current.parent;
			this.depth -= 1;
		}

		if (this.depth == level)
		{
			this.finished = false;
		}
	}

	/**
	 * Groups are split on '|' and consumed in one running order across all lines, so a group may
	 * belong to a node that was queued on an earlier line. For example, groups "3" then "34" give
	 * the root a child 3, then give that node children 3 and 4, which are queued next.
	 */
	private void loadTree(final String filename)
	{
		// breadth-first: each group of digits lists the children of the next queued node
		LinkedList<MoveNode> queue = new LinkedList<MoveNode>();

		queue.add(root);
		
		// read the data and construct a move tree from it that we can then search
		final com.badlogic.gdx.files.FileHandle txtFile = com.badlogic.gdx.Gdx.files.internal(filename);
		final BufferedReader reader = new BufferedReader(new StringReader(txtFile.readString()));

		try
		{
			String line = null;

			while ((line = reader.readLine()) != null)
			{
				// each line contains a bunch of moves
				final String[] moves = line.split(Pattern.quote("|"));

				for (final String moveString : moves)
				{
					MoveNode parent = queue.pop();

					for (int j = 0; j < moveString.length(); j++)
					{
						// Subtracting 48 turns a digit character into its column number, 0 to 9.
						final int move = (moveString.charAt(j)) - 48;

						final MoveNode node = new MoveNode(move, parent);
						
						parent.children.add(node);
						queue.add(node);
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void loadExtraMoves()
	{
		final String filename;

		if (owner == 1)
		{
			filename = "cpu/p1_extra_moves.txt";
		}
		else if (owner == 2)
		{
			filename = "cpu/p2_extra_moves.txt";
		}
		else
		{
			filename = null;
		}

		final com.badlogic.gdx.files.FileHandle txtFile = com.badlogic.gdx.Gdx.files.internal(filename);
		final BufferedReader reader = new BufferedReader(new StringReader(txtFile.readString()));

		try
		{
			String line = null;

			while ((line = reader.readLine()) != null)
			{
				addLine(line);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Merges one line of digit moves starting from the root, reusing any child with a matching
	 * column and creating only the missing tail. For example, with root→3→4 present, "35" reuses 3
	 * and adds 5 under it.
	 */
	private void addLine(final String moves)
	{
		MoveNode currentNode = root;

		for (int i = 0; i < moves.length(); i++)
		{
			final int move = (moves.charAt(i)) - 48;

			boolean found = false;

			MoveNode parent = currentNode;
			MoveNode node = currentNode;

			for (final MoveNode child : currentNode.children)
			{
				if (child.column == move)
				{
					parent = child;
					currentNode = child;
					found = true;
					break;
				}
			}

			if (!found)
			{
				node = new MoveNode(move, parent);

				parent.children.add(node);
				
				currentNode = node;
			}
		}
	}
}
