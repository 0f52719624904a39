/*
 * Lets any object report its location as a Vector, so Vector.average can take lists of different
 * types.
 */
package com.calnozo.puzzleninja.position;

public interface Positionable
{
	Vector getPosition();
}
