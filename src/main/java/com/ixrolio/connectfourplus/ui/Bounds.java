/*
 * Rectangle fixed by the constructor; contains counts points on its edges as inside.
 */
package com.ixrolio.connectfourplus.ui;

public final class Bounds
{
	public final float minX;
	public final float minY;
	public final float maxX;
	public final float maxY;

	public Bounds()
	{
		minX = 1200;
		minY = 720;
		maxX = 1280;
		maxY = 900;
	}

	public final boolean contains(final float x, final float y)
	{
		return !(x < minX || x > maxX || y < minY || y > maxY);
	}
}
