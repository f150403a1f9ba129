/*
 * Mutable pair of float coordinates, x and y.
 */
package com.ixrolio.connectfourplus.ui;

public final class Position
{
	public float x;
	public float y;
	
	public Position(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
