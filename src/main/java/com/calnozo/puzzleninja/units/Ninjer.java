/*
 * Ninjer enemy, the fastest swinger of these melee types. Power and points are truncated after
 * multiplying by difficulty, and the 2300 swing interval is divided by difficulty to the power .1.
 */
package com.calnozo.puzzleninja.units;

public class Ninjer extends EnemyModel{
	
	public static final float FIGHT_DISTANCE = .12f,
							  HEIGHT = .3f;
	
	public static final int HIT_POINTS = 65,
							HIT_POWER = 15;
	
	public static final long TIME_TO_SWING = 2300L;
	
	public static final EnemyModel.Type[] TYPES = { EnemyModel.Type.NINJER_1,
				EnemyModel.Type.NINJER_2, EnemyModel.Type.NINJER_3,
				EnemyModel.Type.NINJER_4 };
	
	private int color;
	
	public Ninjer(float initial_x, float difficulty, int _color){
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
