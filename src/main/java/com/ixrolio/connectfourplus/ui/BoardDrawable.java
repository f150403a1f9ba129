/*
 * A libGDX orthographic camera that builds its projection from a Position scaled by origin, not
 * from its own position vector. update rebuilds the matrices in a fixed order, projection and
 * view, then combined, then its inverse, and the frustum last, since each step reads the one
 * before.
 */
package com.ixrolio.connectfourplus.ui;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public final class BoardDrawable extends OrthographicCamera
{
	private Vector3 tmpVector = new Vector3();
	private Vector2 origin = new Vector2();
	
	public Position position;
	
	private BoardDrawable(Position position, byte dummy)
	{
		this.position = position;
		
		origin.set(0, 0);
	}

	public BoardDrawable(Position position)
	{
		this(position, (byte) 0);
	}

	// rebuilds the projection and view matrices, shifted by the position
	@Override
	public final void update()
	{
		final float x0 = position.x * origin.x + zoom * -viewportWidth / 2.0f;
		final float x1 = position.x * origin.x + zoom * viewportWidth / 2.0f;
		final float y0 = position.y * origin.y + zoom * viewportHeight / 2.0f;
		final float y1 = position.y * origin.y + zoom * -viewportHeight / 2.0f;

		// Passing y1 as bottom and y0 as top gives a y-up projection spanning zoom times the
		// viewport; near and far are made positive.
		projection.setToOrtho(x0, x1, y1, y0, Math.abs(near), Math.abs(far));

		// super.position is the camera's own vector, which the Position field hides.
		view.setToLookAt(super.position, tmpVector.set(super.position).add(direction), up);

		combined.set(projection);

		Matrix4.mul(combined.val, view.val);

		invProjectionView.set(combined);

		Matrix4.inv(invProjectionView.val);

		frustum.update(invProjectionView);
	}
}
