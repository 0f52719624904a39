/*
 * Light samurai enemy whose power and health scale linearly with difficulty and whose swing
 * interval shrinks with its tenth root. For example, difficulty 1.5 gives power 22, 108 points and
 * 3000/1.0414 = 2880 between swings.
 */
package com.calnozo.puzzleninja.units;

public class LightSamurai extends EnemyModel{
	
	public static final float FIGHT_DISTANCE = .125f,
							  HEIGHT = .3f;
	
	public static final int HIT_POINTS = 72,
							HIT_POWER = 15;
	
	public static final long TIME_TO_SWING = 3000L;
	
	public static final EnemyModel.Type[] TYPES = { EnemyModel.Type.LIGHT_SAMURAI_1, EnemyModel.Type.LIGHT_SAMURAI_2,
				EnemyModel.Type.LIGHT_SAMURAI_3, EnemyModel.Type.LIGHT_SAMURAI_4 };
	
	private int color;

	public LightSamurai(float initial_x, float difficulty, int _color) 
	{
		super(.00015f, (int)(HIT_POWER*difficulty), (int)(HIT_POINTS*difficulty), initial_x, (long)(TIME_TO_SWING/Math.pow(difficulty, .1f)));
		// The modulo maps a non-negative color onto one of the four TYPES.
		color = _color%TYPES.length;
	}
	
	/**
	 * Fixed stats for subclasses, with 5000 between swings regardless of difficulty.
	 */
	protected LightSamurai(float initial_x, int power, int points, int _color) 
	{
		super(.00015f, power, points, initial_x, 5000);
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
