package com.ixrolio.connectfourplus.ui;

import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.i;

public final class BoardDrawable extends j
{
	private com.badlogic.gdx.math.j tmpVector = new com.badlogic.gdx.math.j();
	private i origin = new i();
	
	public Position position;
	
	/**
	 * The byte parameter only gives this constructor a separate signature; its value is never
	 * read.
	 */
	private BoardDrawable(Position position, byte dummy)
	{
		this.position = position;
		
		origin.a(0, 0);
	}

	public BoardDrawable(Position position)
	{
		this(position, (byte) 0);
	}

	// rebuilds the projection and view matrices, shifted by the position
	@Override
	public final void a()
	{
		final float x0 = position.x * origin.d + m * -j / 2.0f;
		final float x1 = position.x * origin.d + m * j / 2.0f;
		final float y0 = position.y * origin.e + m * k / 2.0f;
		final float y1 = position.y * origin.e + m * -k / 2.0f;

		// y1 holds the minus-half edge, so (x0, x1, y1, y0) passes both axes minus side first,
		// like x.
		d.a(x0, x1, y1, y0, Math.abs(h), Math.abs(i));

		e.a(a, tmpVector.a(a).b(b), c);

		f.a(d);

		// Matrix4.mul stores the product in its first array, so f.b becomes f.b times e.b in place
		// and operand order matters.
		Matrix4.mul(f.b, e.b);

		g_3.a(f);

		// Matrix4.inv overwrites g_3.b with its inverse.
		Matrix4.inv(g_3.b);

		l.a(g_3);
	}
}
