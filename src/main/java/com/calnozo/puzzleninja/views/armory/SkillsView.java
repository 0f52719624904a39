/*
 * Supplies the skills page of the armory: six items per hero in tables indexed [hero - 1][item -
 * 1], with upgrades stored under "upgrade_P<profile>_H<hero>_K<item>". loadItem picks the
 * description bitmap for the item in focus, reads its upgrade, calls super.loadItem and then sets
 * the checklock sign to bought or locked, or animates it out. getAttributeValue converts an
 * upgrade level into the item's value, using a linear rule for items 1 to 3 and a compounding rule
 * for the rest. The static getNotifications counts items against a level using preferences alone.
 */
package com.calnozo.puzzleninja.views.armory;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.flurry.android.FlurryAgent;
import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.animated.AnimatedElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Armory page for skills, keyed with "_K". Items 1-2 are owned from the start; items 3-6 must be
 * bought.
 */
public class SkillsView extends AssetsView {
	public static final int[][] item_images = {
		{ R.drawable.skillitem1_maxtimelimit_image,
		  R.drawable.skillitem2_timepickup_image,
		  R.drawable.skillitem3_timebonus_image,
		  R.drawable.skillitem4_healthbonus_image,
		  R.drawable.skillitem5_thornarmor_image,
		  R.drawable.skillitem6_vampiricstrikes_image },
		{ R.drawable.skillitem1_maxtimelimit_image,
		  R.drawable.skillitem2_timepickup_image,
		  R.drawable.skillitem3_timebonus_image,
		  R.drawable.skillitem4_healthbonus_image,
		  R.drawable.skillitem5_thornarmor_image,
		  R.drawable.skillitem6_vampiricstrikes_image } };
	
	public static final int[][] item_descs = {
		{ R.drawable.skillitem1_maxtimelimit_desc,
		  R.drawable.skillitem2_timepickup_desc,
		  R.drawable.skillitem3_timebonus_desc,
		  R.drawable.skillitem4_healthbonus_desc,
		  R.drawable.skillitem5_thornarmor_desc,
		  R.drawable.skillitem6_vampiricstrikes_desc },
		{ R.drawable.skillitem1_maxtimelimit_desc,
		  R.drawable.skillitem2_timepickup_desc,
		  R.drawable.skillitem3_timebonus_desc,
		  R.drawable.skillitem4_healthbonus_desc,
		  R.drawable.skillitem5_thornarmor_desc,
		  R.drawable.skillitem6_vampiricstrikes_desc } };
	
	public static final int[][] item_names = {
		{ R.drawable.hero1_skillitem1_maxtimelimit_name,
		  R.drawable.hero1_skillitem2_timepickup_name,
		  R.drawable.hero1_skillitem3_timebonus_name,
		  R.drawable.hero1_skillitem4_healthbonus_name,
		  R.drawable.hero1_skillitem5_thornarmor_name,
		  R.drawable.hero1_skillitem6_vampiricstrikes_name },
		{ R.drawable.hero2_skillitem1_maxtimelimit_name,
		  R.drawable.hero2_skillitem2_timepickup_name,
		  R.drawable.hero2_skillitem3_timebonus_name,
		  R.drawable.hero2_skillitem4_healthbonus_name,
		  R.drawable.hero2_skillitem5_thornarmor_name,
		  R.drawable.hero2_skillitem6_vampiricstrikes_name } };
	
	public static final int[][] item_prices = {
		{ 200, 150,  1000,  2500,  7000,  20000 },
		{ 200, 150,  1000,  2500,  7000,  20000 } };
	
	public static final int[][] item_attributes = {
		{ 30, 8,  3,  450,  1200,  7000 },
		{ 30, 8,  3,  450,  1200,  7000 } };
	
	/**
	 * Thresholds for getNotifications; for unbought items 3 to 6 the stored upgrade defaults to 0,
	 * so their threshold is just this value: 10, 20, 30, 40.
	 */
	public static final int[][] item_minlevels = {
		{ -4, -1,  10,  20,  30,  40 },
		{ -4, -1,  10,  20,  30,  40 } };
	
	/**
	 * Per-upgrade level steps, which getAttributeValue also uses as the exponent multiplier for
	 * items 4 to 6.
	 */
	public static final int[][] item_uplevels = {
		{ 5, 5,  4,  3,  2,  1 },
		{ 5, 5,  4,  3,  2,  1 } };
	
	public SkillsView(MainActivity activity) {
		super(activity);
		itemover = 1;
		
		itemselect = 1;
		
		upgrade = shared_pref.getInt("upgrade_P" + profile + "_H" + heroselect + "_K" + itemover, 1);
		
		Map<String, String> flurry = new HashMap<String, String>();
		flurry.put("seq", String.valueOf(shared_pref.getInt("flurry_seq", 0)));
		// Seconds since flurry_time, or since the epoch when that key is unset.
		flurry.put("time", String.valueOf((System.currentTimeMillis() - shared_pref.getLong("flurry_time", 0)) / 1000));
		flurry.put("maxlevel", String.valueOf(shared_pref.getInt("max_level_P" + profile + "_H" + shared_pref.getInt("current_hero_P" + profile, 1), 0)));
		flurry.put("gold", String.valueOf(shared_pref.getInt("player_gold_P" + profile, 0)));
		FlurryAgent.logEvent("load_skills", flurry);
	}

	@Override
	protected int getTitle() {
		return R.drawable.menutitle_skills;
	}
	
	@Override
	protected void loadItem() {
		// Item 6 reuses the healthbonus bitmap of item 4; an itemover outside 1 to 6 leaves updesc
		// unchanged.
		switch(itemover) {
		case 1:
			updesc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.maxtimelimit, MainActivity.bfo);
			break;
		case 2:
			updesc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.timepickup, MainActivity.bfo);
			break;
		case 3:
			updesc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.timebonus, MainActivity.bfo);
			break;
		case 4:
			updesc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.healthbonus, MainActivity.bfo);
			break;
		case 5:
			updesc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.attackdamage, MainActivity.bfo);
			break;
		case 6:
			updesc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.healthbonus, MainActivity.bfo);
			break;
		}
		// Items 1-2 default to upgrade 1. From item 3 on, the default is 0, meaning not owned.
		// getNotifications uses i < 2 for the same items, so the two must stay in step.
		if(itemover < 3)
			upgrade = shared_pref.getInt("upgrade_P" + profile + "_H" + heroselect + "_K" + itemover, 1);
		else
			upgrade = shared_pref.getInt("upgrade_P" + profile + "_H" + heroselect + "_K" + itemover, 0);
		
		super.loadItem();
		
		// checklock is reset with Animation.NONE before one of three outcomes. Owned items
		// (upgrade above 0) show the bought sign. Unowned items whose minimum level exceeds
		// max_level show the lock sign. The rest have the sign animated out from last_time - 1000.
		checklock.animate(AnimatedElement.Animation.NONE, 0);
		if(upgrade > 0) {
			checklock.setPNG(activity, R.drawable.boughtsign);
		} else if(getMinLevels()[heroselect - 1][itemover - 1] > max_level) {
			checklock.setPNG(activity, R.drawable.locksign);
		} else {
			checklock.animateOut(last_time - 1000);
		}
	}

	/**
	 * Counts items whose threshold, minlevel + stored upgrade × uplevel, is at most max. With
	 * nothing stored the thresholds are 1, 4, 10, 20, 30 and 40, so max = 25 gives 4; heroselect
	 * must be 1 or 2.
	 */
	public static int getNotifications(MainActivity activity, int heroselect, int max) {
		SharedPreferences shared_pref = activity.getPreferences(Activity.MODE_PRIVATE);
		String profile = shared_pref.getString("current_profile", "default");
		int count = 0;
		for(int i = 0; i < item_minlevels[heroselect - 1].length; i++) {
			int level = 0;
			if(i < 2) {
				level = item_minlevels[heroselect - 1][i] + 
					shared_pref.getInt("upgrade_P" + profile + "_H" + heroselect + "_K" + (i + 1), 1) *
					item_uplevels[heroselect - 1][i]; 
			} else {
				level = item_minlevels[heroselect - 1][i] + 
					shared_pref.getInt("upgrade_P" + profile + "_H" + heroselect + "_K" + (i + 1), 0) *
					item_uplevels[heroselect - 1][i]; 
			}
			
			if(level <= max) {
				count++;
			}
		}
		
		return count;
	}

	@Override
	public int[][] getImages() { return item_images; }

	@Override
	public int[][] getDescs() { return item_descs; }

	@Override
	public int[][] getNames() { return item_names; }

	@Override
	public int[][] getPrices() { return item_prices; }

	@Override
	public int[][] getAttributes() { return item_attributes; }

	@Override
	public int[][] getMinLevels() { return item_minlevels; }

	@Override
	public int[][] getUpLevels() { return item_uplevels; }

	@Override
	protected int getRightButton(boolean clicked) {
		return clicked ? R.drawable.button_tokens_click : R.drawable.button_tokens;
	}

	@Override
	protected int getAttributeValue(int upgrade_level) {
		// Item 1 adds 5 per level above 1 (30, 35, 40), and items 2 and 3 add 1 (8, 9, 10 and 3,
		// 4, 5). Math.max treats a level of 0, meaning not owned, like level 1.
		if(itemover == 1) {
			return	getAttributes()[heroselect - 1][itemover - 1] + 5 * Math.max(upgrade_level - 1, 0); 
		} else if(itemover == 2 || itemover == 3) {
			return	getAttributes()[heroselect - 1][itemover - 1] + Math.max(upgrade_level - 1, 0);
		} else {
			// Items 4 to 6 compound by 1.2 raised to (level - 1) × uplevel, so one upgrade
			// multiplies item 4 by 1.2^3 (450 → 778), item 5 by 1.44 (1200 → 1728) and item 6 by
			// 1.2 (7000 → 8400).
			return (int)Math.round(getAttributes()[heroselect - 1][itemover - 1] * Math.pow(1.2, Math.max(upgrade_level - 1, 0) * item_uplevels[heroselect - 1][itemover - 1]));
		}
	}
}
