/*
 * Presents one hero's weapons in the shared shop screen: melee items and the projectile items at
 * positions 1, 4 and 7. It feeds the superclass parallel tables indexed [hero-1][item-1].
 * Per-profile, per-hero selections and upgrade counts are read from SharedPreferences under keys
 * ending "_S<item>" for melee items and "_T<item>" for projectiles. The constructor picks the item
 * to show first and logs a Flurry event. loadItem refreshes the equip and lock overlays for it.
 */
package com.calnozo.puzzleninja.views.armory;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.flurry.android.FlurryAgent;
import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.animated.AnimatedElement;

import java.util.HashMap;
import java.util.Map;

public class WeaponsView extends AssetsView {
	/**
	 * Each row has 11 entries, one per hero, in the same column order as every other table here;
	 * all the tables must keep that alignment and length.
	 */
	final static public int[][] in_game = {{R.drawable.g_hero1_hero2_rangedweapon1, R.drawable.g_hero1_hero2_weapon1, R.drawable.g_hero1_hero2_weapon2,
		R.drawable.g_hero1_hero2_rangedweapon2, R.drawable.g_hero1_hero2_weapon3, R.drawable.g_hero1_hero2_weapon4,
		R.drawable.g_hero1_hero2_rangedweapon3, R.drawable.g_hero1_hero2_weapon5, R.drawable.g_hero1_weapon6, R.drawable.g_hero1_weapon7, R.drawable.g_hero1_weapon8},
		{R.drawable.g_hero1_hero2_rangedweapon1, R.drawable.g_hero1_hero2_weapon1, R.drawable.g_hero1_hero2_weapon2,
		R.drawable.g_hero1_hero2_rangedweapon2, R.drawable.g_hero1_hero2_weapon3, R.drawable.g_hero1_hero2_weapon4,
		R.drawable.g_hero1_hero2_rangedweapon3, R.drawable.g_hero1_hero2_weapon5, R.drawable.g_hero2_weapon6, R.drawable.g_hero2_weapon7, R.drawable.g_hero2_weapon8}};
	
	final static public int[][] item_images = {{R.drawable.hero1_hero2_rangedweapon1, R.drawable.hero1_hero2_weapon1, R.drawable.hero1_hero2_weapon2,
		R.drawable.hero1_hero2_rangedweapon2, R.drawable.hero1_hero2_weapon3, R.drawable.hero1_hero2_weapon4,
		R.drawable.hero1_hero2_rangedweapon3, R.drawable.hero1_hero2_weapon5, R.drawable.hero1_weapon6, R.drawable.hero1_weapon7, R.drawable.hero1_weapon8},
		{R.drawable.hero1_hero2_rangedweapon1, R.drawable.hero1_hero2_weapon1, R.drawable.hero1_hero2_weapon2,
		R.drawable.hero1_hero2_rangedweapon2, R.drawable.hero1_hero2_weapon3, R.drawable.hero1_hero2_weapon4,
		R.drawable.hero1_hero2_rangedweapon3, R.drawable.hero1_hero2_weapon5, R.drawable.hero2_weapon6, R.drawable.hero2_weapon7, R.drawable.hero2_weapon8}};
	final static public int[][] item_descs = {{R.drawable.hero1_rangedweapon1_desc, R.drawable.hero1_weapon1_desc, R.drawable.hero1_weapon2_desc, 
		R.drawable.hero1_rangedweapon2_desc, R.drawable.hero1_weapon3_desc, R.drawable.hero1_weapon4_desc, 
		R.drawable.hero1_rangedweapon3_desc, R.drawable.hero1_weapon5_desc, R.drawable.hero1_weapon6_desc, R.drawable.hero1_weapon7_desc, R.drawable.hero1_weapon8_desc}, 
		{R.drawable.hero2_rangedweapon1_desc, R.drawable.hero2_weapon1_desc, R.drawable.hero2_weapon2_desc, 
		R.drawable.hero2_rangedweapon2_desc, R.drawable.hero2_weapon3_desc, R.drawable.hero2_weapon4_desc, 
		R.drawable.hero2_rangedweapon3_desc, R.drawable.hero2_weapon5_desc, R.drawable.hero2_weapon6_desc, R.drawable.hero2_weapon7_desc, R.drawable.hero2_weapon8_desc}};
	final static public int[][] item_names = {{R.drawable.hero1_rangedweapon1_name, R.drawable.hero1_weapon1_name, R.drawable.hero1_weapon2_name, 
		R.drawable.hero1_rangedweapon2_name, R.drawable.hero1_weapon3_name, R.drawable.hero1_weapon4_name, 
		R.drawable.hero1_rangedweapon3_name, R.drawable.hero1_weapon5_name, R.drawable.hero1_weapon6_name, R.drawable.hero1_weapon7_name, R.drawable.hero1_weapon8_name}, 
		{R.drawable.hero2_rangedweapon1_name, R.drawable.hero2_weapon1_name, R.drawable.hero2_weapon2_name, 
		R.drawable.hero2_rangedweapon2_name, R.drawable.hero2_weapon3_name, R.drawable.hero2_weapon4_name, 
		R.drawable.hero2_rangedweapon3_name, R.drawable.hero2_weapon5_name, R.drawable.hero2_weapon6_name, R.drawable.hero2_weapon7_name, R.drawable.hero2_weapon8_name}};
	
	/**
	 * Item 11 has price 0 and an upgrade step of 0, so its required level stays at 50 whatever its
	 * upgrade count.
	 */
	final static public int[][] item_prices = {{1000, 1000, 2000, 4000, 5000, 12000, 20000, 25000, 80000, 100000, 0},
		{1000, 1000, 2000, 4000, 5000, 12000, 20000, 25000, 80000, 100000, 0}};
	
	final static public int[][] item_attributes = {{8, 14, 60, 120, 250, 1000, 1800, 4200, 12000, 18000, 9000},
		{10, 12, 50, 150, 210, 900, 2300, 3800, 11000, 16000, 8500}};
	
	/**
	 * The level an item needs is the minimum level plus the upgrade step times its stored upgrade
	 * count. For item 4, that is 15 + 2*upgrades.
	 */
	final static public int[][] item_minlevels = {{0, 0, 8, 15, 16, 24, 30, 32, 38, 40, 50},
		{0, 0, 8, 15, 16, 24, 30, 32, 38, 40, 50}}; 
	final static public int[][] item_uplevels = {{2, 1, 1, 2, 1, 1, 2, 1, 1, 1, 0},
		{2, 1, 1, 2, 1, 1, 2, 1, 1, 1, 0}};
	
	public WeaponsView(MainActivity m) {
		super(m);
		
        updesc = BitmapFactory.decodeResource(m.getResources(), R.drawable.attackdamage, MainActivity.bfo);
        maxcharge = BitmapFactory.decodeResource(m.getResources(), R.drawable.maxcharge, MainActivity.bfo);
        
        // The default melee selection is item 2 and the default projectile is item 1.
        itemselect = shared_pref.getInt("sword_P"+profile+"_H"+heroselect, 2);
    	secondaryselect = shared_pref.getInt("throw_P"+profile+"_H"+heroselect, 1);
    	
    	// Shows the selection with the higher required level, falling back to the projectile on a
    	// tie. With defaults and no upgrades, both sides are 0, so itemover is 1.
    	if (item_minlevels[heroselect-1][itemselect-1]+item_uplevels[heroselect-1][itemselect-1]*shared_pref.getInt("upgrade_P"+profile+"_H"+heroselect+"_S"+itemselect, 0) < item_minlevels[heroselect-1][secondaryselect-1]+item_uplevels[heroselect-1][secondaryselect-1]*shared_pref.getInt("upgrade_P"+profile+"_H"+heroselect+"_T"+secondaryselect, 0))
    		itemover = itemselect;
    	else itemover = secondaryselect;
    	Map <String, String> parameters = new HashMap<String, String>();
    	parameters.put("seq", String.valueOf(shared_pref.getInt("flurry_seq", 0)));
    	// Elapsed time is sent in whole seconds since the stored flurry_time, or since the epoch
    	// if none is stored.
    	parameters.put("time", String.valueOf((System.currentTimeMillis() - shared_pref.getLong("flurry_time", 0))/1000));
    	parameters.put("maxlevel", String.valueOf(shared_pref.getInt("max_level_P"+profile+"_H"+shared_pref.getInt("current_hero_P"+profile, 1), 0)));
		parameters.put("gold", String.valueOf(shared_pref.getInt("player_gold_P"+profile, 0)));
    	FlurryAgent.logEvent("load_weapons", parameters);
    	
	}
	
	/**
	 * Item numbers here are 1-based, matching the item-1 column index used by the tables.
	 */
	static public boolean isProjectile(int item) {
        if (item == 1 || item == 4 || item == 7)
            return true;
        else
            return false;
    }
	
	/**
	 * Returns 0, 1 or 2: one point for melee items and one for projectiles. Reads preferences
	 * directly, so it can run without constructing a view.
	 */
	static public int getNotifications(MainActivity m, int h, int level)
	{
		SharedPreferences shared_pref = m.getPreferences(Context.MODE_PRIVATE);
        String profile = shared_pref.getString("current_profile", "default");
        int swordnew = 0, projectilesnew = 0;
        
        // Items are visited in index order, so a later item that meets either condition overrides
        // the flag set by an earlier one. An item with no upgrades whose required level is above
        // the given level leaves the flag unchanged.
        for (int i = 0; i < item_minlevels[h-1].length; i++)
        {
        	if (isProjectile(i+1))
        	{
        		if (item_minlevels[h-1][i] + shared_pref.getInt("upgrade_P"+profile+"_H"+h+"_T"+(i+1), 0)*item_uplevels[h-1][i] <= level)
        			projectilesnew = 1;
        		else if (shared_pref.getInt("upgrade_P"+profile+"_H"+h+"_T"+(i+1), 0) > 0)
        			projectilesnew = 0;
        	}
        	else
        	{
        		if (item_minlevels[h-1][i] + shared_pref.getInt("upgrade_P"+profile+"_H"+h+"_S"+(i+1), 0)*item_uplevels[h-1][i] <= level)
        			swordnew = 1;
        		else if (shared_pref.getInt("upgrade_P"+profile+"_H"+h+"_S"+(i+1), 0) > 0)
        			swordnew = 0;
        	}
        }
        // For example, 1 + 1 = 2 when both the melee and the projectile flags end up set.
        return swordnew + projectilesnew;
	}

	@Override
	protected int getTitle() {
		return R.drawable.menutitle_weapons;
	}
	
	@Override
	protected void loadItem() {
		// Shows the equipped image when the displayed item is either the current melee or the
		// current projectile selection.
		if (itemselect == itemover || secondaryselect == itemover)
            equip.setPNG(activity, R.drawable.equipped);
        else
            equip.setPNG(activity, R.drawable.button_equip);
		
		// The upgrade count must be set before super.loadItem(), and projectiles and melee items
		// keep separate counters even for the same number.
		if (isProjectile(itemover))
			upgrade = shared_pref.getInt("upgrade_P"+profile+"_H"+heroselect+"_T"+itemover, 0);
        else
        	upgrade = shared_pref.getInt("upgrade_P"+profile+"_H"+heroselect+"_S"+itemover, 0);
		
		super.loadItem();

		// Resets any running animation first, so the badge set below starts from a still state.
		checklock.animate(AnimatedElement.Animation.NONE, 0);
		// An owned item gets the bought badge ahead of any level check. An unowned item above the
		// profile's max level gets a lock. Otherwise the badge animates away, starting 1000 ms
		// before last_time.
		if (upgrade > 0)
			checklock.setPNG(activity, R.drawable.boughtsign);
		else if (getMinLevels()[heroselect-1][itemover-1] > max_level)
			checklock.setPNG(activity, R.drawable.locksign);
		else
			checklock.animateOut(last_time-1000);
	}

	@Override
	public int[][] getImages() {
		return item_images;
	}

	@Override
	public int[][] getDescs() {
		return item_descs;
	}

	@Override
	public int[][] getNames() {
		return item_names;
	}

	@Override
	public int[][] getPrices() {
		return item_prices;
	}

	@Override
	public int[][] getAttributes() {
		return item_attributes;
	}

	@Override
	public int[][] getMinLevels() {
		return item_minlevels;
	}

	@Override
	public int[][] getUpLevels() {
		return item_uplevels;
	}

	@Override
	protected int getRightButton(boolean isclicked) {
		return isclicked? R.drawable.button_equip_click:R.drawable.button_equip;
	}

	/**
	 * Levels 0 and 1 both give the base value; each further level multiplies it by 1.44 for
	 * projectiles or 1.2 for melee items. For example, hero 1 item 1 at level 3 gives 8*1.44^2 =
	 * 16.59, which rounds to 17, and item 2 gives 14*1.2^2 = 20.16, which rounds to 20.
	 */
	@Override
	protected int getAttributeValue(int upgrade_level) {
		if (isProjectile(itemover))
			return (int)Math.round(getAttributes()[heroselect-1][itemover-1]*Math.pow(1.44, Math.max(upgrade_level-1, 0)));
		else
			return (int)Math.round(getAttributes()[heroselect-1][itemover-1]*Math.pow(1.2, Math.max(upgrade_level-1, 0)));	
	}
	
}
