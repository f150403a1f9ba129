/*
 * Carries the inputs of one search request, namely output, board, difficulty and player, along
 * with a new empty debug log.
 */
package com.ixrolio.connectfourplus.ai;

import com.ixrolio.connectfourplus.AndroidHandler;
import com.ixrolio.connectfourplus.board.GameBoard;

public final class SearchTask
{
	public int player;
	public int difficulty;

	/**
	 * Volatile, so a write on one thread is visible to reads on another.
	 */
	public volatile boolean cancelled;
	
	public GameBoard board;

	public AndroidHandler output;
	
	public StringBuilder debugLog;

	public SearchTask(final AndroidHandler output, final GameBoard board, int difficulty, final int player)
	{
		this.output = output;
		this.board = board;
		this.difficulty = difficulty;
		this.player = player;
		
		debugLog = new StringBuilder();
	}
}
