/*
 * Melee enemy with the highest base stats here; difficulty scales its power, hit points and swing
 * delay, and color picks one of four types.
 */
package com.calnozo.puzzleninja.units;

public class Boss extends EnemyModel {

	public static final float HEIGHT = 0.35f;
	
	public static final Type[] TYPES = new Type[] {Type.BOSS_1, Type.BOSS_2, Type.BOSS_3, Type.BOSS_4};

	public static final int HIT_POINTS = 115;
	public static final int HIT_POWER = 24;
	public static final long TIME_TO_SWING = 3800;
	public static final float FIGHT_DISTANCE = 0.12f;

	private int color;

	public Boss(float initial_x, float difficulty, int _color) {
		// Values are truncated by the casts; e.g. difficulty 1.5 gives power 36 and 172 hit
		// points.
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
