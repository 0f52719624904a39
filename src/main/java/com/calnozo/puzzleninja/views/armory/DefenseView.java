/*
 * Supplies the defense page of the armory: three items per hero, each with image, description and
 * name drawables, a price, a base attribute, a minimum level and a per-upgrade level step, all in
 * tables indexed [hero - 1][item - 1]. The inherited fields itemover and heroselect pick the cell.
 * Each item's upgrade level lives in shared preferences under "upgrade_P<profile>_H<hero>_D<item>"
 * and defaults to 1. loadItem refreshes the upgrade for the item in focus before handing off to
 * the superclass, getAttributeValue turns an upgrade level into the item's value, and the static
 * getNotifications counts items from preferences alone.
 */
package com.calnozo.puzzleninja.views.armory;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.flurry.android.FlurryAgent;
import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class DefenseView extends AssetsView {
	public static final int[][] item_images = {
		{ R.drawable.defenseitem1_maxhealth_image,
		  R.drawable.defenseitem2_maxshields_image,
		  R.drawable.defenseitem3_healthpickup_image },
		{ R.drawable.defenseitem1_maxhealth_image,
		  R.drawable.defenseitem2_maxshields_image,
		  R.drawable.defenseitem3_healthpickup_image } };
	
	public static final int[][] item_descs = {
		{ R.drawable.hero1_defenseitem1_maxhealth_desc,
		  R.drawable.hero1_defenseitem2_maxshields_desc,
		  R.drawable.hero1_defenseitem3_healthpickup_desc },
		{ R.drawable.hero2_defenseitem1_maxhealth_desc,
		  R.drawable.hero2_defenseitem2_maxshields_desc,
		  R.drawable.hero2_defenseitem3_healthpickup_desc } };
	
	public static final int[][] item_names = {
		{ R.drawable.hero1_defenseitem1_maxhealth_name,
		  R.drawable.hero1_defenseitem2_maxshields_name,
		  R.drawable.hero1_defenseitem3_healthpickup_name },
		{ R.drawable.hero2_defenseitem1_maxhealth_name,
		  R.drawable.hero2_defenseitem2_maxshields_name,
		  R.drawable.hero2_defenseitem3_healthpickup_name } };
	
	public static final int[][] item_prices = {
		{ 200, 100,  150 },
		{ 200, 100,  150 } };
	
	public static final int[][] item_attributes = {
		{ 100, 3,  20 },
		{ 100, 3,  20 } };
	
	/**
	 * Level thresholds: getNotifications adds upgrade × the matching item_uplevels entry to these,
	 * so item 1 at upgrade 1 gives -3 + 1 × 5 = 2.
	 */
	public static final int[][] item_minlevels = {
		{ -3, -2, 0 },
		{ -3, -2, 0 } };
	
	public static final int[][] item_uplevels = {
		{ 5, 5, 5 },
		{ 5, 5, 5 } };

	public static final double INCREMENT = 2.48;

	public DefenseView(MainActivity activity) {
		super(activity);
		// Both start at 1 because every table lookup uses itemover - 1; upgrade is then read for
		// that first item.
		itemover = 1;
		
		itemselect = 1;
		
		upgrade = shared_pref.getInt("upgrade_P" + profile + "_H" + heroselect + "_D" + itemover, 1);
		
		Map<String, String> flurry = new HashMap<String, String>();
		flurry.put("seq", String.valueOf(shared_pref.getInt("flurry_seq", 0)));
		// Seconds since the stored flurry_time; when that key is missing, the default 0 makes this
		// the seconds since the Unix epoch.
		flurry.put("time", String.valueOf((System.currentTimeMillis() - shared_pref.getLong("flurry_time", 0)) / 1000));
		flurry.put("maxlevel", String.valueOf(shared_pref.getInt("max_level_P" + profile + "_H" + shared_pref.getInt("current_hero_P" + profile, 1), 0)));
		flurry.put("gold", String.valueOf(shared_pref.getInt("player_gold_P" + profile, 0)));
		FlurryAgent.logEvent("load_defense", flurry);
	}

	@Override
	protected int getTitle() {
		return R.drawable.menutitle_defense;
	}
	
	@Override
	protected void loadItem() {
		// Only items 1 to 3 have a case, and any other itemover leaves updesc as it was.
		switch(itemover) {
		case 1:
			updesc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.maxhealth, MainActivity.bfo);
			break;
		case 2:
			updesc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.maxcharge, MainActivity.bfo);
			break;
		case 3:
			updesc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.healthpickup, MainActivity.bfo);
			break;
		}
		
		// Reread on each load so that upgrade matches the item now in focus by the time
		// super.loadItem runs.
		upgrade = shared_pref.getInt("upgrade_P" + profile + "_H" + heroselect + "_D" + itemover, 1);
		super.loadItem();
	}
	
	/**
	 * Counts items whose threshold, minlevel + stored upgrade × uplevel, is at most max;
	 * heroselect is 1-based, and 0 or above 2 throws ArrayIndexOutOfBoundsException. With every
	 * upgrade at its default 1 the thresholds are 2, 3 and 5, so max = 3 gives 2.
	 */
	public static int getNotifications(MainActivity activity, int heroselect, int max) {
		SharedPreferences shared_pref = activity.getPreferences(Activity.MODE_PRIVATE);
		String profile = shared_pref.getString("current_profile", "default");
		int count = 0;
		for(int i = 0; i < item_minlevels[heroselect - 1].length; i++) {
			int level = item_minlevels[heroselect - 1][i] + 
				shared_pref.getInt("upgrade_P" + profile + "_H" + heroselect + "_D" + (i + 1), 1) *
				item_uplevels[heroselect - 1][i]; 
			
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
		// Item 2 does not read item_attributes and returns upgrade_level + 1, never below 2; the *
		// 10 / 10 is integer math and leaves the value unchanged. Other items scale their base by
		// 2.48 per level, so item 3 gives 20, 50 and 123 for levels 1 to 3.
		if(itemover == 2) {
			//2,3,4,5
			return Math.round(Math.max(upgrade_level - 1, 0) * 10 / 10 + 2);
		} else {
			//n*r^m
			//100, 248, 615, 1525
			return (int) Math.round(getAttributes()[heroselect - 1][itemover - 1] * Math.pow(INCREMENT, Math.max(upgrade_level - 1, 0)));
		}
	}

}
