/*
 * Melee enemy whose power, hit points and swing delay scale with difficulty, and whose color picks
 * one of four types.
 */
package com.calnozo.puzzleninja.units;

public class Brute extends EnemyModel {

	public static final float HEIGHT = 0.3f;
	
	public static final Type[] TYPES = new Type[] {Type.BRUTE_1, Type.BRUTE_2, Type.BRUTE_3, Type.BRUTE_4};

	public static final int HIT_POINTS = 104;
	public static final int HIT_POWER = 22;
	public static final long TIME_TO_SWING = 3800;
	public static final float FIGHT_DISTANCE = 0.13f;
	
	private int color;

	public Brute(float initial_x, float difficulty, int _color) {
		// With difficulty below 1, stats shrink and swings slow; e.g. 0.5 gives power 11, 52 hit
		// points and swing time 3800/0.933, about 4072.
		super(0.00015f, (int)(HIT_POWER * difficulty), (int)(HIT_POINTS * difficulty), initial_x, (long)(TIME_TO_SWING / Math.pow(difficulty, 0.1f)));
		// The modulo keeps any non-negative color within TYPES.
		color = _color % TYPES.length;
	}
	
	@Override
	public float getHeight() {
		return HEIGHT;
	}
	
	@Override
	public Type getType() {
		return TYPES[color];
	}
	
	@Override
	public float getFightDistance() {
		return FIGHT_DISTANCE;
	}

}
