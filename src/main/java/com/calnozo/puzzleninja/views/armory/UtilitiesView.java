/*
 * Supplies the utilities page of the armory: five consumable items, all priced 500, in single-row
 * tables with no per-hero rows. The constructor reads the owned count of each item once from
 * "utility_P<profile>_<item>" into quantities. getAttributes and getAttributeValue report those
 * counts in place of a fixed attribute table. Minimum and step levels are all zero, upgrade stays
 * 0, and the constructor swaps the inherited increasearrow bitmap for a different drawable.
 */
package com.calnozo.puzzleninja.views.armory;

import android.graphics.BitmapFactory;

import com.flurry.android.FlurryAgent;
import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class UtilitiesView extends AssetsView {
	public static final int[][] item_images = {
		{ R.drawable.utility1_battleready_image,
		  R.drawable.utility2_toughasnails_image,
		  R.drawable.utility3_essenceoftime_image,
		  R.drawable.utility4_criticalstrikes_image,
		  R.drawable.utility5_tankstyle_image } };
	
	public static final int[][] item_descs = {
		{ R.drawable.utility1_battleready_desc,
		  R.drawable.utility2_toughasnails_desc,
		  R.drawable.utility3_essenceoftime_desc,
		  R.drawable.utility4_criticalstrikes_desc,
		  R.drawable.utility5_tankstyle_desc } };
	
	public static final int[][] item_names = {
		{ R.drawable.utility1_battleready_name,
		  R.drawable.utility2_toughasnails_name,
		  R.drawable.utility3_essenceoftime_name,
		  R.drawable.utility4_criticalstrikes_name,
		  R.drawable.utility5_tankstyle_name } };
	
	public static final int[][] item_prices = {
		{ 500, 500, 500, 500, 500 } };
	
	/**
	 * new int[5] fills with zeros, so every item has minimum level 0 and level step 0.
	 */
	public static final int[][] item_minlevels = { new int[5] };
	public static final int[][] item_uplevels = { new int[5] };
	
	/**
	 * An instance array rather than a static one, since it holds per-profile counts; loadItem does
	 * not reread it.
	 */
	private int[][] quantities = new int[1][5];
	public UtilitiesView(MainActivity activity) {
		super(activity);
		itemover = 1;
		
		itemselect = 1;
		
		upgrade = 0;
		
		for(int i = 0; i < quantities[0].length; i++) {
			quantities[0][i] = shared_pref.getInt("utility_P" + profile + "_" + (i + 1), 0);
		}
		
		//new data for increasearrow
		increasearrow.recycle();
		// The old bitmap was recycled just above to release its pixel memory before the field is
		// replaced.
		increasearrow = BitmapFactory.decodeResource(activity.getResources(), R.drawable.x, MainActivity.bfo);
		
		Map<String, String> flurry = new HashMap<String, String>();
		flurry.put("seq", String.valueOf(shared_pref.getInt("flurry_seq", 0)));
		flurry.put("time", String.valueOf((System.currentTimeMillis() - shared_pref.getLong("flurry_time", 0)) / 1000));
		flurry.put("maxlevel", String.valueOf(shared_pref.getInt("max_level_P" + profile + "_H" + shared_pref.getInt("current_hero_P" + profile, 1), 0)));
		flurry.put("gold", String.valueOf(shared_pref.getInt("player_gold_P" + profile, 0)));
		FlurryAgent.logEvent("load_utilities", flurry);
	}

	@Override
	protected int getTitle() {
		return R.drawable.menutitle_utilities;
	}
	
	@Override
	protected void loadItem() {
		// Every item uses the same yourstash description bitmap.
		updesc = BitmapFactory.decodeResource(activity.getResources(), R.drawable.yourstash, MainActivity.bfo);
		super.loadItem();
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
	public int[][] getAttributes() { return quantities; }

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
		// Returns the stored count for the item in focus, whatever upgrade_level is.
		return quantities[0][itemover - 1];
	}
}
