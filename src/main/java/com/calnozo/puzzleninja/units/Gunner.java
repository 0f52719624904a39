/*
 * Ranged enemy whose stats scale with difficulty. Hit power and hit points are multiplied by it,
 * while the swing and throw intervals are divided by difficulty raised to TIME_PROGRESSION. The
 * colour index picks one of four gunner types.
 */
package com.calnozo.puzzleninja.units;

public class Gunner extends RangedEnemy {
	public static final float HEIGHT = 0.30f;
	public static final float FIGHT_DISTANCE = 0.125f;
	public static final int HIT_POWER = 20;
	public static final int HIT_POINTS = 45;
	public static final long TIME_TO_SWING = 3300L;
	public static final long TIME_TO_THROW = 1500L;

	public static final EnemyModel.Type TYPES[] = {
		Type.GUNNER_1, Type.GUNNER_2, Type.GUNNER_3, Type.GUNNER_4
	};
	
	private int color;

	@Override
	public float getHeight() {
		return HEIGHT;
	}
	
	@Override
	public EnemyModel.Type getType() {
		return TYPES[color];
	}
	
	@Override
	public float getFightDistance() {
		return FIGHT_DISTANCE;
	}
	
	public Gunner(float initial_x, float difficulty, int _color) {
		// With difficulty 2: hit power 40, hit points 90, swing interval 3300/2^0.1 ≈ 3079 ms and
		// throw interval ≈ 1399 ms, each truncated by its cast.
		super(DEFAULT_SPEED, (int) (HIT_POWER * difficulty), (int) (HIT_POINTS * difficulty), initial_x,
				(long) (TIME_TO_SWING / Math.pow(difficulty, TIME_PROGRESSION)), (long) (TIME_TO_THROW / Math.pow(difficulty, TIME_PROGRESSION)));
		// The modulo wraps colours of 4 and up back onto the table, so 5 gives GUNNER_2.
		color = _color % TYPES.length;
		
	}
}
