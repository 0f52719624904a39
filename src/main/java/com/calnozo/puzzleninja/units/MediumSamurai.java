/*
 * Medium samurai enemy scaled like the other melee enemies. For example, difficulty 2 gives power
 * 36, 176 points and 3400/1.0718 = 3172 between swings, truncated.
 */
package com.calnozo.puzzleninja.units;

public class MediumSamurai extends EnemyModel {
	
	public static final float FIGHT_DISTANCE = .12f,
			  				  HEIGHT = .3f;

	public static final int HIT_POINTS = 88,
			HIT_POWER = 18;

	public static final long TIME_TO_SWING = 3400L;

	public static final EnemyModel.Type[] TYPES = { EnemyModel.Type.MEDIUM_SAMURAI_1,
				EnemyModel.Type.MEDIUM_SAMURAI_2, EnemyModel.Type.MEDIUM_SAMURAI_3,
				EnemyModel.Type.MEDIUM_SAMURAI_4 };

	private int color;

	public MediumSamurai(float initial_x, float difficulty, int _color)
	{
		super(.00015f, (int)(HIT_POWER*difficulty), (int)(HIT_POINTS*difficulty), initial_x, (long)(TIME_TO_SWING/Math.pow(difficulty, .1f)));
		// The modulo maps a non-negative color onto one of the four TYPES.
		color = _color%TYPES.length;
	}

	@Override
	public float getHeight(){ return HEIGHT; }

	@Override
	public EnemyModel.Type getType()
	{	
		return TYPES[color];
	}

	@Override
	public float getFightDistance(){ return FIGHT_DISTANCE; }
}
