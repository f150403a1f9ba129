/*
 * Node of a move tree holding a column, a link to its parent and its children, with room for
 * seven.
 */
package com.ixrolio.connectfourplus.ai;

import java.util.ArrayList;

public final class MoveNode
{
	public int column;

	public MoveNode parent;
	public ArrayList<MoveNode> children;
	
	public MoveNode(int move, MoveNode parent)
	{
		this.column = move;
		this.parent = parent;
		children = new ArrayList<MoveNode>(7);
	}
}
