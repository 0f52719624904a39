package com.calnozo.puzzleninja.units;

public class TutorialSamurai extends LightSamurai{

	/**
	 * Tutorial foe with 18 power and 30 points, via the fixed-stat constructor.
	 */
	public TutorialSamurai(float initial_x, int _color){
		super(initial_x, 18, 30, _color);
	}
	
	@Override
	public boolean refresh(long time){
		// While idle or engaging, a set attack flag zeroes last_swing_time so the swing cooldown
		// counts as elapsed. Otherwise it is pinned to now. Reaching HITTING clears the flag.
		if(getState() == State.ENGAGING || getState() == State.IDLE){
			if(game.tutorialAttackFlag())
				last_swing_time = 0L;
			else
				last_swing_time = time;
		}
		else if(getState() == State.HITTING){
			game.clearTutorialAttackFlag();
		}
		return super.refresh(time);
	}
	
	
}
