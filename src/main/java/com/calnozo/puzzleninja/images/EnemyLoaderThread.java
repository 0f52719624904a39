/*
 * Maps an enemy type to its sprite image, frame-list resource and skeleton layout, then builds
 * that enemy's skeleton sheet on a background thread. loadStyle first records the type. It picks
 * the resource pair through getPNG and getPList and hands the family's animation names, part
 * order, offsets and scale to the inherited setParameters. Only then does it call start, so run
 * sees every parameter. The finished sheet is read through the inherited fetchResult, which stays
 * null until run returns.
 */
package com.calnozo.puzzleninja.images;

import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.units.EnemyModel;

public class EnemyLoaderThread extends ImageLoaderThread {
	/**
	 * Enemy variant read by both resource lookups; it is null until loadStyle stores it.
	 */
	private EnemyModel.Type type;
	public EnemyLoaderThread(MainActivity _context) {
		super(_context);
	}
	
	/**
	 * Returns the variant last passed to loadStyle, or null if loadStyle has not been called.
	 */
	public EnemyModel.Type getType() {
		return this.type;
	}
	
	/**
	 * Picks the sprite image for the exact variant: the four numbered variants of one family share
	 * a layout but each gets its own image. A null type throws NullPointerException at the switch.
	 */
	private int getPNG() {
		switch (this.type) {
			case LIGHT_SAMURAI_1: return R.drawable.enemy1_lightsamurai_color1_sprite;
			case LIGHT_SAMURAI_2: return R.drawable.enemy1_lightsamurai_color2_sprite;
			case LIGHT_SAMURAI_3: return R.drawable.enemy1_lightsamurai_color3_sprite;
			case LIGHT_SAMURAI_4: return R.drawable.enemy1_lightsamurai_color4_sprite;
			case MEDIUM_SAMURAI_1: return R.drawable.enemy2_mediumsamurai_color1_sprite;
			case MEDIUM_SAMURAI_2: return R.drawable.enemy2_mediumsamurai_color2_sprite;
			case MEDIUM_SAMURAI_3: return R.drawable.enemy2_mediumsamurai_color3_sprite;
			case MEDIUM_SAMURAI_4: return R.drawable.enemy2_mediumsamurai_color4_sprite;
			case BRUTE_1: return R.drawable.enemy3_brute_color1_sprite;
			case BRUTE_2: return R.drawable.enemy3_brute_color2_sprite;
			case BRUTE_3: return R.drawable.enemy3_brute_color3_sprite;
			case BRUTE_4: return R.drawable.enemy3_brute_color4_sprite;
			case ARCHER_1: return R.drawable.enemy4_archersamurai_color1_sprite;
			case ARCHER_2: return R.drawable.enemy4_archersamurai_color2_sprite;
			case ARCHER_3: return R.drawable.enemy4_archersamurai_color3_sprite;
			case ARCHER_4: return R.drawable.enemy4_archersamurai_color4_sprite;
			case GUNNER_1: return R.drawable.enemy5_gunner_color1_sprite;
			case GUNNER_2: return R.drawable.enemy5_gunner_color2_sprite;
			case GUNNER_3: return R.drawable.enemy5_gunner_color3_sprite;
			case GUNNER_4: return R.drawable.enemy5_gunner_color4_sprite;
			case BOSS_1: return R.drawable.enemy6_samuraiboss_color1_sprite;
			case BOSS_2: return R.drawable.enemy6_samuraiboss_color2_sprite;
			case BOSS_3: return R.drawable.enemy6_samuraiboss_color3_sprite;
			case BOSS_4: return R.drawable.enemy6_samuraiboss_color4_sprite;
			case NINJER_1: return R.drawable.enemy7_ninjer_color1_sprite;
			case NINJER_2: return R.drawable.enemy7_ninjer_color2_sprite;
			case NINJER_3: return R.drawable.enemy7_ninjer_color3_sprite;
			case NINJER_4: return R.drawable.enemy7_ninjer_color4_sprite;
		}
		return R.drawable.enemy1_lightsamurai_color1_sprite; //failsafe - should never be reached
	}

	/**
	 * Same mapping as getPNG but for the matching frame-list resource; the two switches must stay
	 * in step so an image is never paired with another variant's frame list.
	 */
	private int getPList() {
		switch (this.type) {
			case LIGHT_SAMURAI_1: return R.drawable.enemy1_lightsamurai_color1_plist;
			case LIGHT_SAMURAI_2: return R.drawable.enemy1_lightsamurai_color2_plist;
			case LIGHT_SAMURAI_3: return R.drawable.enemy1_lightsamurai_color3_plist;
			case LIGHT_SAMURAI_4: return R.drawable.enemy1_lightsamurai_color4_plist;
			case MEDIUM_SAMURAI_1: return R.drawable.enemy2_mediumsamurai_color1_plist;
			case MEDIUM_SAMURAI_2: return R.drawable.enemy2_mediumsamurai_color2_plist;
			case MEDIUM_SAMURAI_3: return R.drawable.enemy2_mediumsamurai_color3_plist;
			case MEDIUM_SAMURAI_4: return R.drawable.enemy2_mediumsamurai_color4_plist;
			case BRUTE_1: return R.drawable.enemy3_brute_color1_plist;
			case BRUTE_2: return R.drawable.enemy3_brute_color2_plist;
			case BRUTE_3: return R.drawable.enemy3_brute_color3_plist;
			case BRUTE_4: return R.drawable.enemy3_brute_color4_plist;
			case ARCHER_1: return R.drawable.enemy4_archersamurai_color1_plist;
			case ARCHER_2: return R.drawable.enemy4_archersamurai_color2_plist;
			case ARCHER_3: return R.drawable.enemy4_archersamurai_color3_plist;
			case ARCHER_4: return R.drawable.enemy4_archersamurai_color4_plist;
			case GUNNER_1: return R.drawable.enemy5_gunner_color1_plist;
			case GUNNER_2: return R.drawable.enemy5_gunner_color2_plist;
			case GUNNER_3: return R.drawable.enemy5_gunner_color3_plist;
			case GUNNER_4: return R.drawable.enemy5_gunner_color4_plist;
			case BOSS_1: return R.drawable.enemy6_samuraiboss_color1_plist;
			case BOSS_2: return R.drawable.enemy6_samuraiboss_color2_plist;
			case BOSS_3: return R.drawable.enemy6_samuraiboss_color3_plist;
			case BOSS_4: return R.drawable.enemy6_samuraiboss_color4_plist;
			case NINJER_1: return R.drawable.enemy7_ninjer_color1_plist;
			case NINJER_2: return R.drawable.enemy7_ninjer_color2_plist;
			case NINJER_3: return R.drawable.enemy7_ninjer_color3_plist;
			case NINJER_4: return R.drawable.enemy7_ninjer_color4_plist;
		}
		return R.drawable.enemy1_lightsamurai_color1_plist; //failsafe - should never be reached
	}

	/**
	 * Call this at most once per loader: it ends in Thread.start, and starting the same thread
	 * twice throws IllegalThreadStateException. The type is stored first because getPNG and
	 * getPList read it from the field.
	 */
	public void loadStyle(EnemyModel.Type _type) {
		this.type = _type;
		switch (this.type) {
			// The four numbered variants of a family differ only in image and frame list; the
			// handle, animation names, part order, offsets and scale are shared across the family.
			case LIGHT_SAMURAI_1:
			case LIGHT_SAMURAI_2:
			case LIGHT_SAMURAI_3:
			case LIGHT_SAMURAI_4:
				// The five animation names are the same for every family. The part-name array is
				// passed through unchanged as the draw order, and the last three arguments become
				// the x offset, y offset and scale given to SkeletonSheet.
				setParameters(getPNG() , getPList(), "enemy1_lightsamurai",
					new String[] {"walk", "hit", "stand", "die", "attack"},
					new String[] {"swordR", "armR", "forearmR", "footR", "calfR", "thighR",
									"footL", "calfL", "thighL", "body", "rompi", "head", "swordL", "armL", "forearmL"},							
									-340, -120, 1.f);
				break;
			case MEDIUM_SAMURAI_1:
			case MEDIUM_SAMURAI_2:
			case MEDIUM_SAMURAI_3:
			case MEDIUM_SAMURAI_4:
				setParameters(getPNG(), getPList(), "enemy2_mediumsamurai",
					new String[] { "walk", "hit", "stand", "die", "attack" },
					new String[] { "sword", "armR", "forearmR", "thighR", "footR", "calfR",
										"body", "thighL", "footL", "calfL", "pelvis", "head", "armL", "forearmL", "forearmL2" },
										-270, -60, 1.f);
				break;
			case BRUTE_1:
			case BRUTE_2:
			case BRUTE_3:
			case BRUTE_4:
				setParameters(getPNG(), getPList(), "enemy3_brute",
					new String[] { "walk", "hit", "stand", "die", "attack" },
					new String[] { "armR", "forearmR2", "footR", "calfR", "thighR",
										"body", "footL", "calfL", "thighL", "pelvis", "head", "armL", "hammer", "forearmR", "forearmL", "forearmL2" },
								-270, -80, 1.f);
				break;
			case ARCHER_1:
			case ARCHER_2:
			case ARCHER_3:
			case ARCHER_4:
				// Archer, gunner and boss use scale 0.6 with larger negative offsets, while the
				// other families use scale 1.
				setParameters(getPNG(), getPList(), "enemy4_archersamurai",
					new String[] { "walk", "hit", "stand", "die", "attack" },
					new String[] { "bow" ,"forearmR", "armR", "thighR", "footR", "calfR", "thighL",
									"footL", "calfL", "body", "pelvis", "head", "arrow", "forearmL", "forearmL2", "armL" },
									-550, -280, 0.6f);
				break;
			case GUNNER_1:
			case GUNNER_2:
			case GUNNER_3:
			case GUNNER_4:
				setParameters(getPNG(), getPList(), "enemy5_gunner",
					new String[] { "walk", "hit", "stand", "die", "attack" },
					new String[] { "armR", "forearmR", "footR", "calfR", "thighR", "footL", "calfL", "thighL",
									"pelvis", "body", "head", "armL", "gun", "forearmL", "blasteffectbig", "blasteffectsmall" },
									-400, -280, 0.6f);
				break;
			case BOSS_1:
			case BOSS_2:
			case BOSS_3:
			case BOSS_4:
				setParameters(getPNG(), getPList(), "enemy6_samuraiboss",
					new String[] { "walk", "hit", "stand", "die", "attack" },
					new String[] { "sword", "forearmR", "armR", "thighR", "footR", "calfR", "thighL",
									"footL", "calfL", "body", "pelvis", "head", "armL", "forearmL" ,"forearmL2"},
									-520, -280, 0.6f);
				break;
			case NINJER_1:
			case NINJER_2:
			case NINJER_3:
			case NINJER_4:
				// Part names here use lower-case l and r suffixes, unlike the other families; they
				// are passed exactly as written.
				setParameters(getPNG(), getPList(), "enemy7_ninjer",
					new String[] { "walk", "hit", "stand", "die", "attack" },
					new String[] { "sword", "forearml", "arml", "footl", "calfl", "thighl", "footr", "calfr",
									"thighr", "body", "head", "forearmr", "armr" },
									-250, -60, 1.f);
				break;
		}
		// Runs run on a new thread; setParameters has already filled the fields, and Thread.start
		// makes those writes visible to that thread.
		start();
	}

}
