/*
 * Ranged enemy whose power, hit points and attack delays scale with difficulty, and whose color
 * selects one of four types.
 */
package com.calnozo.puzzleninja.units;

public class Archer extends RangedEnemy {

	public static final float HEIGHT = 0.3f;
	
	public static final Type[] TYPES = new Type[] {Type.ARCHER_1, Type.ARCHER_2, Type.ARCHER_3, Type.ARCHER_4};

	public static final int HIT_POINTS = 48;
	public static final int HIT_POWER = 9;
	public static final long TIME_TO_SWING = 2600;
	public static final long TIME_TO_THROW = 1300;
	public static final float FIGHT_DISTANCE = 0.125f;
	
	private int color;

	public Archer(float initial_x, float difficulty, int _color) {
		// Power and hit points scale linearly, and delays divide by difficulty^0.1; e.g.
		// difficulty 2 gives 96 hit points and a swing time of 2600/1.072, about 2425.
		super(0.00015f, (int)(HIT_POWER * difficulty), (int)(HIT_POINTS * difficulty), initial_x, (long)(TIME_TO_SWING / Math.pow(difficulty, 0.1f)), (long)(TIME_TO_THROW / Math.pow(difficulty, 0.1f)));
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
