/*
 * Mutable 2D float point whose helpers return new vectors, except getPosition, which returns this
 * same instance.
 */
package com.calnozo.puzzleninja.position;

import java.util.Iterator;
import java.util.List;

public class Vector implements Positionable
{
	public float x;
	public float y;
	
	public Vector(float _x, float _y)
	{
		x = _x;
		y = _y;
	}
	
	/**
	 * Offset from this point to p, for example (1,1) to (4,5) gives (3,4).
	 */
	public Vector vectorTo(Vector p)
	{
		return new Vector(p.x - x, p.y - y);
	}
	
	public float magnitude()
	{
		return (float)Math.sqrt(x * x + y * y);
	}
	
	public Vector getPosition()
	{
		// Callers get this instance, so changing the result moves this vector.
		return this;
	}
	
	public Vector clone()
	{
		return new Vector(x, y);
	}
	
	public Vector getOffset(float x_offset, float y_offset)
	{
		return new Vector(x + x_offset, y + y_offset);
	}
	
	public String toString()
	{
		return "(" + x + "," + y + ");";
	}
	
	public static Vector average(List<? extends Positionable> positions)
	{
		int total = positions.size();
		float xtot = 0;
		float ytot = 0;
		
		Iterator<? extends Positionable> iter = positions.iterator();
		while(iter.hasNext())
		{
			Positionable next = iter.next();
			xtot += next.getPosition().x;
			ytot += next.getPosition().y;
		}
		
		// An empty list divides 0 by 0 in float, which gives NaN coordinates rather than an
		// exception.
		return new Vector(xtot / total, ytot / total);
	}
}
