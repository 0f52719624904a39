/*
 * Sets up and runs one play session: create() reads the saved profile, builds the enemy and coin
 * queues for the level, works out the hero's stats, logs a start event and calls the constructor,
 * which builds the battle, puzzle, transit, clock, score and gold models. The views register
 * themselves through registerView, and the model keeps them so it can redraw or recolour them all
 * at once. A State value drives the session: start() moves AWAITING_START to FROZEN, unFreeze()
 * moves it to RUNNING, pause and resume switch between the paused and unpaused states, gameOver
 * ends the game, and destroy() drops every reference.
 */
package com.calnozo.puzzleninja.game;

import android.content.SharedPreferences;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.activities.MainActivity;
import com.calnozo.puzzleninja.battle.BattleModel;
import com.calnozo.puzzleninja.battle.EndlessBattle;
import com.calnozo.puzzleninja.battle.TutorialBattle;
import com.calnozo.puzzleninja.clock.ClockModel;
import com.calnozo.puzzleninja.combo.ComboCounter;
import com.calnozo.puzzleninja.images.ImageContainer;
import com.calnozo.puzzleninja.items.Coin;
import com.calnozo.puzzleninja.items.ItemModel;
import com.calnozo.puzzleninja.puzzle.PuzzleModel;
import com.calnozo.puzzleninja.sounds.SoundController;
import com.calnozo.puzzleninja.tallies.GoldModel;
import com.calnozo.puzzleninja.tallies.ScoreModel;
import com.calnozo.puzzleninja.tiles.TileModel;
import com.calnozo.puzzleninja.transit.TransitModel;
import com.calnozo.puzzleninja.units.Archer;
import com.calnozo.puzzleninja.units.Boss;
import com.calnozo.puzzleninja.units.Brute;
import com.calnozo.puzzleninja.units.EnemyModel;
import com.calnozo.puzzleninja.units.Gunner;
import com.calnozo.puzzleninja.units.HeroModel;
import com.calnozo.puzzleninja.units.LightSamurai;
import com.calnozo.puzzleninja.units.MediumSamurai;
import com.calnozo.puzzleninja.units.Ninjer;
import com.calnozo.puzzleninja.units.TutorialSamurai;
import com.calnozo.puzzleninja.views.armory.ArmoryView;
import com.calnozo.puzzleninja.views.armory.AssetsView;
import com.calnozo.puzzleninja.views.armory.DefenseView;
import com.calnozo.puzzleninja.views.armory.SkillsView;
import com.calnozo.puzzleninja.views.armory.WeaponsView;
import com.calnozo.puzzleninja.views.play.AirView;
import com.calnozo.puzzleninja.views.play.BattleView;
import com.calnozo.puzzleninja.views.play.ClockView;
import com.calnozo.puzzleninja.views.play.GoldView;
import com.calnozo.puzzleninja.views.play.HealthView;
import com.calnozo.puzzleninja.views.play.PauseView;
import com.calnozo.puzzleninja.views.play.PuzzleView;
import com.calnozo.puzzleninja.views.play.ResourceView;
import com.calnozo.puzzleninja.views.play.ScoreView;
import com.calnozo.puzzleninja.views.play.TransitView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class GameModel {
	    /**
	     * isRunning() counts FROZEN, VICTORY, DEFEAT and WINNING as running; AWAITING_START,
	     * PAUSED, FROZEN_PAUSE and DESTROYED are not.
	     */
	    public enum State { AWAITING_START, RUNNING, PAUSED, VICTORY, DEFEAT, FROZEN, WINNING, DESTROYED, FROZEN_PAUSE }
	
		/**
		 * The level tables in create() name each level from 2 up to this value.
		 */
		public static final int MAX_LEVEL = 50;
		
		private MainActivity activity;
		/**
		 * Advanced by incrementTutorial(); getTutorialMessage() picks a picture for some of its
		 * values.
		 */
		private int tutorial_state=0;
		private int level;
		private State state;
		private ImageContainer images;
		
		private BattleModel battle;
		private PuzzleModel puzzle;
		private TransitModel transit;
		private ClockModel clock;
		private ScoreModel score;
		private GoldModel gold;
		/**
		 * Set by tutorialAttack() and cleared by clearTutorialAttackFlag(); nothing else in this
		 * class reads or changes it.
		 */
		private boolean tutorial_attack_flag=false;
		
		/**
		 * One Paint shared by the views; setPaintPaused and setPaintRunning swap its colour
		 * filter, so every view that draws with it changes together.
		 */
		private Paint paint;
		/**
		 * The throw type chosen in create(); ImageContainer also receives it.
		 */
		private int projectile_type;
		/**
		 * create() always passes 40 and 24 here.
		 */
		private int target_low_fps, target_high_fps;
		private int music_vol, effects_vol;
		
		private ComboCounter combo;
	
		private SoundController soundcontroller;
		
		// Model/View linking
		private BattleView battleview;
		private PuzzleView puzzleview;
		private TransitView transitview;
		private HealthView healthview;
		private ResourceView resourceview;
		private ClockView clockview;
		private ScoreView scoreview;
		private GoldView goldview;
		private AirView airview;
		private PauseView pauseview;
		
		// Game Model constructor -- use create() to build one from the saved profile
		public GameModel(MainActivity _activity,int tile_rows,int tile_columns,float[] tile_probabilities,Queue<ItemModel> items,Queue<EnemyModel> enemies,HeroModel player,int xmtime,int xmhealth,long time_remaining,long maximum_time,long time_increment, int start_gold,int _projectile_type,int fps_hi, int fps_lo,int music_volume,int effects_volume, int _level) {
			activity=_activity;
			level = _level;
			state = State.AWAITING_START;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint.setStyle(Paint.Style.FILL);			
			projectile_type=_projectile_type;
			
			images = new ImageContainer(activity,projectile_type);
			// A level of -1 selects the endless battle and 1 the tutorial battle; every other
			// level uses the plain BattleModel.
			if (level == -1)
				battle = new EndlessBattle(this,items,enemies,player,time_remaining,maximum_time);
			else if (level == 1)
				battle = new TutorialBattle(this,items,enemies,player,time_remaining,maximum_time);
			else
				battle = new BattleModel(this,items,enemies,player,time_remaining,maximum_time);
			puzzle = new PuzzleModel(this,tile_rows,tile_columns,tile_probabilities);
			transit = new TransitModel(this,xmtime,xmhealth);
			clock = new ClockModel(this,time_remaining,maximum_time,time_increment);
			score = new ScoreModel(this,0);
			gold = new GoldModel(this,start_gold);
					
			// The hero, each enemy and each item get a link to this model only after all the
			// sub-models above exist.
			player.registerGame(this);			
			for (EnemyModel enemy : enemies)
				enemy.registerGame(this);			
			for (ItemModel item : items)
				item.registerGame(this);
			
			target_low_fps=fps_lo;
			target_high_fps=fps_hi;
			music_vol=music_volume;
			effects_vol=effects_volume;
			
			combo = new ComboCounter(activity,this);
			
			soundcontroller = new SoundController(this,activity,music_vol,effects_vol);
			// Any music the activity is playing stops; music for the game goes through the
			// SoundController made on the line before.
			activity.getMusic().stopMusic();
		}
		
		// Factory method -- procedurally constructs a game model 
		public static GameModel create(MainActivity _activity,int level,int music_volume,int effects_volume) {
			final int tile_rows=8,tile_columns=8;
			float[] probabilities=TileModel.default_probabilities;
			int fps_lo = 24, fps_hi = 40;
			// Every mode starts with 30 seconds on the clock.
			long time_remaining = 1000*30;		// milliseconds
			// Starting gold is always zero.
			int gold=0;
			
			Queue<EnemyModel> enemies = new LinkedList<EnemyModel>();
			Queue<ItemModel> items = new LinkedList<ItemModel>();
			// Mode 0 gives the activity's private preferences, which hold the profile, hero and
			// upgrade values read below.
			SharedPreferences shared_pref = _activity.getPreferences(0);
			
			if (level > 1) {
				
				// =====   compile enemies
				double scaling = Math.pow(1.2,level-1);
				
				// Level 2 gets 3 enemies, level 4 gets 5, and level 5 and above get 6.
				int number_of_enemies = 2+Math.min(level-1,4);
				
				// The random flag is only possible on level 3 or above level 5; it moves the coin
				// groups one enemy later.
				boolean difficulty = (level > 5 || level == 3)?(Math.random() > 0.5):false;
				
				// Distance along the battle line; each enemy and coin takes the current value,
				// then it moves further out.
				float position = 1.9f;
				
				int direction = (Math.random() > 0.5)?1:-1;
				// A coin group goes in front of each enemy whose index x gives x % 3 ==
				// first_reward, e.g. six enemies with first_reward 1 get coins before enemies 1
				// and 4.
				int first_reward=1+(difficulty?1:0);
				
				// Each table lists three types that the loop steps through in turn; levels above
				// 50 fall back to the two-type table at the end.
				Class<?>[] probable_enemies;
				if (level == 2)
					probable_enemies = new Class<?>[] { LightSamurai.class, MediumSamurai.class, Archer.class };
				else if (level == 3 || level == 5 || level == 8)
					probable_enemies = new Class<?>[] { Gunner.class, MediumSamurai.class, Brute.class };
				else if (level == 4 || level == 6 || level == 7)
					probable_enemies = new Class<?>[] { Ninjer.class, Gunner.class, Brute.class };
				else if (level == 9 || level == 12 || level == 14)
					probable_enemies = new Class<?>[] { Ninjer.class, MediumSamurai.class, LightSamurai.class };
				else if (level == 10 || level == 11 || level == 13)
					probable_enemies = new Class<?>[] { Archer.class, LightSamurai.class, Brute.class };
				else if (level == 15 || level == 18 || level == 19)
					probable_enemies = new Class<?>[] { Ninjer.class, LightSamurai.class, Archer.class };
				else if (level == 16 || level == 17 || level == 20)
					probable_enemies = new Class<?>[] { Archer.class, MediumSamurai.class, Brute.class };
				else if (level == 21 || level == 23 || level == 24)
					probable_enemies = new Class<?>[] { Gunner.class, LightSamurai.class, Brute.class };
				else if (level == 22 || level == 25 || level == 26)
					probable_enemies = new Class<?>[] { Ninjer.class, Boss.class, Brute.class };
				else if (level == 27 || level == 29 || level == 31)
					probable_enemies = new Class<?>[] { Gunner.class, LightSamurai.class, MediumSamurai.class };
				else if (level == 28 || level == 30 || level == 32)
					probable_enemies = new Class<?>[] { Archer.class, Ninjer.class, Boss.class };
				else if (level == 33 || level == 34 || level == 36)
					probable_enemies = new Class<?>[] { Archer.class, Gunner.class, MediumSamurai.class };
				else if (level == 35 || level == 37 || level == 38)
					probable_enemies = new Class<?>[] { Gunner.class, LightSamurai.class, Boss.class };
				else if (level == 39 || level == 41 || level == 43)
					probable_enemies = new Class<?>[] { Boss.class, Ninjer.class, Brute.class };
				else if (level == 40 || level == 42 || level == 44)
					probable_enemies = new Class<?>[] { Gunner.class, MediumSamurai.class, Boss.class };
				else if (level == 45 || level == 46 || level == 48)
					probable_enemies = new Class<?>[] { Archer.class, LightSamurai.class, Boss.class };
				else if (level == 47 || level == 49 || level == 50)
					probable_enemies = new Class<?>[] { Gunner.class, Boss.class, Brute.class };
				else
					probable_enemies = new Class<?>[] { LightSamurai.class, MediumSamurai.class };
				// The random start index is stepped before each enemy is made, so the first enemy
				// is a neighbour of this index, not the index itself.
				int enemy_select = ((int)(Math.random()*probable_enemies.length));
				
				Constructor<?>[] cons;
				for (int x=0;x < number_of_enemies;x++) {
					
					try {
						if (x % 3 == first_reward) {
							
							// adds reward and increments position
							position -= 0.5f;
							// The coin count is 5 plus a random whole number below
							// 7*min(level/8,1): level 4 gives 5 to 8 coins, and level 8 or above
							// gives 5 to 11.
							int reward = (int)(Math.random()*(7.0*Math.min(level/8.0f,1.0f)))+5;	
							for (int y=0;y < reward;y++) {
								items.add(new Coin(position));
								position += 0.06f;
							}
							position += 0.5f;
						}
						
						// From the middle enemy on, the walk through the table always goes
						// forward, whatever direction was drawn at first.
						if (x == number_of_enemies/2)
							direction = 1;

						// Adding the table length keeps the sum at zero or above when direction is
						// -1, e.g. index 0 with length 3 gives (0-1+3)%3 = 2.
						enemy_select = (enemy_select+direction+probable_enemies.length)%probable_enemies.length; 
						
						cons = probable_enemies[enemy_select].getDeclaredConstructors();
						// The first declared constructor is called with (position, scaling, tier);
						// tier is (level+index-3)/13 kept between 0 and 3, e.g. level 20 with
						// index 2 gives 19/13 = 1.
						enemies.add((EnemyModel) cons[0].newInstance(position,(float) scaling,Math.min(3,Math.max(0,(level+enemy_select-3)/13))));
						position += 0.95f;
						
					} catch (Exception e) {
						// Any failure while building an enemy ends the loop; the enemies and coins
						// already queued are kept.
						break;
					}				
				}		
			}
			
			else if (level == 1) {		// TUTORIAL 
				// The tutorial always uses these two fixed enemies, and no coins.
				enemies.add(new TutorialSamurai(1.9f,0));		
				enemies.add(new MediumSamurai(3.4f,0.75f,0));	
			}
			
			else {	// ENDLESS and any other mode
				try {
					// Endless mode starts with one random enemy from this list at position 1.9,
					// with scaling 1 and tier 0.
					final Class<?>[] probable_enemies = new Class<?>[] { LightSamurai.class, MediumSamurai.class, Archer.class, };
					
					int enemy_select = (int)(Math.random()*probable_enemies.length);
					Constructor<?>[] cons = probable_enemies[enemy_select].getDeclaredConstructors();
					enemies.add((EnemyModel) cons[0].newInstance(1.9f,1,0));
				} catch (Exception e) {
				}
			}
			
			// Flurry analytics for level/endless start 
			SharedPreferences.Editor pe = shared_pref.edit();
			int flurry_seq=shared_pref.getInt("flurry_seq",0);
			// The counter is raised and committed before the reads below, so the "seq" value sent
			// is the new count.
			pe.putInt("flurry_seq",++flurry_seq);
			pe.commit();
			String profile = shared_pref.getString("current_profile","default");
			Map<String,String> flurryparams = new HashMap<String,String>();
			flurryparams.put("seq",String.valueOf(shared_pref.getInt("flurry_seq",0)));
			// Seconds since the stored "flurry_time"; if that key is missing, the default of 0
			// makes this the seconds since the Unix epoch.
			flurryparams.put("time",String.valueOf((System.currentTimeMillis()-shared_pref.getLong("flurry_time",0))/1000));
			// Keys for each profile end in "_P" plus the profile name, and keys for each hero add
			// "_H" plus the hero number.
			flurryparams.put("gold",String.valueOf(shared_pref.getInt("player_gold_P"+profile,0)));
			flurryparams.put("hero",String.valueOf(shared_pref.getInt("current_hero_P"+profile,1)));
			flurryparams.put("maxlevel",String.valueOf(shared_pref.getInt("max_level_P"+profile+"_H"+shared_pref.getInt("current_hero_P"+profile,1),0)));
			flurryparams.put("upgradeable",String.valueOf(ArmoryView.getNotifications(_activity,shared_pref.getInt("current_hero_P"+profile,1),level)));
			flurryparams.put("soundmusic",String.valueOf(shared_pref.getBoolean("sound_on",true))+String.valueOf(shared_pref.getBoolean("music_on",true)));
			// Endless mode logs "endless_start"; other modes log "level_<n>_start".
			if (level == -1) FlurryAgent.logEvent("endless_start",flurryparams);									//	ENDLESS MODE starts
			else FlurryAgent.logEvent("level_"+level+"_start",flurryparams);	
			
			// The hero number starts at 1 and indexes the attribute tables as hero_number-1, so a
			// stored value of 0 or below would fall outside them.
			int hero_number = shared_pref.getInt("current_hero_P"+profile,1);
			int sword = shared_pref.getInt("sword_P"+profile+"_H"+hero_number,2);
			int throw_type = shared_pref.getInt("throw_P"+profile+"_H"+hero_number,1);
			int item_upgrade_sword = shared_pref.getInt("upgrade_P"+profile+"_H"+hero_number+"_S"+sword,1);
			// Each sword upgrade above 1 multiplies the base damage by 1.2, e.g. upgrade 3 gives
			// 1.44 times the base.
			int sword_damage = (int)Math.round(WeaponsView.item_attributes[hero_number-1][sword-1]*Math.pow(1.2,Math.max(item_upgrade_sword-1,0)));

			// (sword-1)*2/3 is integer division, so swords 1 and 2 add 0 and sword 3 adds 1; with
			// upgrade 1 and sword 2 the charge is 4, and it never goes above 12.
			int sword_charge = (int)Math.min(12.0f,4.0f+8.0f*(2.0f*Math.max(item_upgrade_sword-1,0)/AssetsView.MAX_UPGRADE + (sword-1)*2/3)/8.0f);

			int item_upgrade_throw = shared_pref.getInt("upgrade_P"+profile+"_H"+hero_number+"_T"+throw_type,1);
			int throw_damage = (int)Math.round(WeaponsView.item_attributes[hero_number-1][throw_type-1]*Math.pow(1.44,Math.max(item_upgrade_throw-1,0)));
			// Here the sum is divided by 4 and has no cap, and (throw_type-1)/3 is integer
			// division; upgrade 1 with any throw type from 1 to 3 gives 4.
			int throw_charge = (int)(4.0f + 8.0f*(2.0f*Math.max(item_upgrade_throw-1,0)/AssetsView.MAX_UPGRADE + (throw_type-1)/3) / 4.0f);
			
			int hp_upgrade = shared_pref.getInt("upgrade_P"+profile+"_H"+hero_number+"_D1",1);
			// Health grows by DefenseView.INCREMENT for each upgrade above 1.
			int health_with_upgrades = (int)Math.round(DefenseView.item_attributes[hero_number-1][0]*Math.pow(DefenseView.INCREMENT,Math.max(hp_upgrade-1,0)));
			
			int shield_upgrade = shared_pref.getInt("upgrade_P"+profile+"_H"+hero_number+"_D2",1);
			// The integer division cancels the 10s, so shields are 2 plus (upgrade-1), e.g.
			// upgrade 4 gives 5.
			int shields_with_upgrades = Math.round(2+10*Math.max(shield_upgrade-1,0)/10 );
	
			int regen_upgrade = shared_pref.getInt("upgrade_P"+profile+"_H"+hero_number+"_D3",1);
			int regen_with_upgrades = (int)Math.round(DefenseView.item_attributes[hero_number-1][2]*Math.pow(DefenseView.INCREMENT,Math.max(regen_upgrade-1,0)));

			int k1_upgrade = shared_pref.getInt("upgrade_P"+profile+"_H"+hero_number+"_K1",1);
			// Five seconds of maximum clock time per upgrade above 1; the constructor receives it
			// in milliseconds as maximum_time.
			int k1_value = SkillsView.item_attributes[hero_number-1][0]+5*Math.max(k1_upgrade-1,0);

			int k2_upgrade = shared_pref.getInt("upgrade_P"+profile+"_H"+hero_number+"_K2",1);
			// One second per upgrade above 1; it becomes time_increment in milliseconds.
			int k2_value = SkillsView.item_attributes[hero_number-1][1]+Math.max(k2_upgrade-1,0);

			// The -100 default for skills K3 to K6 means a skill not yet bought adds nothing: here
			// max(-101,0) is 0.
			int k3_upgrade = shared_pref.getInt("upgrade_P"+profile+"_H"+hero_number+"_K3",-100);
			int xtimebonus = SkillsView.item_attributes[hero_number-1][2]+Math.max(k3_upgrade-1,0);

			int k4_upgrade = shared_pref.getInt("upgrade_P"+profile+"_H"+hero_number+"_K4",-100);
			// Unbought, 1.2^-101 is so small that the bonus rounds to 0; when bought, the result
			// is tripled.
			int xhealthbonus = (int)Math.round(SkillsView.item_attributes[hero_number-1][3]*Math.pow(1.2,k4_upgrade-1)*3);

			int k5_upgrade = shared_pref.getInt("upgrade_P"+profile+"_H"+hero_number+"_K5",-100);
			int thorn = (int)Math.round(SkillsView.item_attributes[hero_number-1][4]*Math.pow(1.2,k5_upgrade-1)*2);

			int k6_upgrade = shared_pref.getInt("upgrade_P"+profile+"_H"+hero_number+"_K6",-100);
			int vampire = (int)Math.round(SkillsView.item_attributes[hero_number-1][5]*Math.pow(1.2,k6_upgrade-1));
			
			// Every level except the tutorial uses the computed hero; the tutorial hero is fixed
			// at 12 sword, 8 throw, 100 health and 20 regen, with no thorn, vampire, time bonus or
			// health bonus.
			return (level != 1?(new GameModel(_activity,tile_rows,tile_columns,probabilities,items,enemies,
						(new HeroModel(sword_damage,throw_damage,health_with_upgrades,sword_charge,throw_charge,shields_with_upgrades,regen_with_upgrades,thorn,vampire)),
						xtimebonus*1000,xhealthbonus,time_remaining,k1_value*1000,k2_value*1000,gold,throw_type,fps_hi,fps_lo,music_volume,effects_volume,level)) :
							(new GameModel(_activity,tile_rows,tile_columns,probabilities,items,enemies,(new HeroModel(12,8,100,sword_charge,throw_charge,shields_with_upgrades,20,0,0)),
							0,0,time_remaining,k1_value*1000,k2_value*1000,gold,throw_type,fps_hi,fps_lo,music_volume,effects_volume,level)) );
		}
		
		/**
		 * The state is set before anything is released, so isDestroyed() is already true;
		 * afterwards every getter returns null.
		 */
		public void destroy() {
			state = State.DESTROYED;
			
			// Only some views are destroyed here; all ten view references are then cleared.
			if (resourceview != null) resourceview.destroy();
			if (transitview != null) transitview.destroy();
			if (images != null) images.destroy();
			if (scoreview != null)	scoreview.destroy();
			if (pauseview != null)	pauseview.destroy();
			if (goldview != null) goldview.destroy();
			if (clockview != null) clockview.destroy();
			images = null;
			puzzle = null;
			battle = null;
			transit = null;
			clock = null;
			score = null;
			gold = null;
			puzzleview = null;
			battleview = null;
			transitview = null;
			healthview = null;
			resourceview = null;
			clockview = null;
			scoreview = null;
			goldview = null;
			airview = null;
			pauseview = null;
			soundcontroller = null;
			activity = null;
			paint = null;
			combo = null;
		}
		
		/**
		 * The numbers in the cases are tutorial states that bring a new message; any other state,
		 * such as 1 or 2, shows the final message.
		 */
		public int getTutorialMessage() {
			int message;
			switch(getTutorialState()) {
				// In state 0 the message changes once getTime() passes 8350.
				case 0:		message = (getTime() > 8350)?R.drawable.tutorialmessage2_shuriken:R.drawable.tutorialmessage1_overview; break;
				case 3:		message = R.drawable.tutorialmessage3_sword; break;
				case 6:		message = R.drawable.tutorialmessage4_shield; break;
				case 9:		message = R.drawable.tutorialmessage5_food; break;
				case 12:	message = R.drawable.tutorialmessage6_sword2; break;
				case 19:	message = R.drawable.tutorialmessage7_time; break;
				case 24:	message = R.drawable.tutorialmessage8_charges; break;
				case 25:	message = R.drawable.tutorialmessage9_combat; break;
				default:	message = R.drawable.tutorialmessage10_end; break;
			}
			return message;
		}
		
		public boolean tutorialAttackFlag() { return tutorial_attack_flag; }
		public void clearTutorialAttackFlag() { tutorial_attack_flag = false; }
		public void tutorialAttack() { tutorial_attack_flag = true; }
		
		public int getTutorialState() { return tutorial_state; }
		public void incrementTutorial() { tutorial_state++; }
		
		public boolean isTutorial() { return level == 1; }
		
		public int getProjectile() { return projectile_type; }
		public boolean isDestroyed() { return state == State.DESTROYED; }
		public boolean isWinning() { return state == State.WINNING; }
		public ImageContainer getImageContainer() { return images; }
		public MainActivity getActivity() { return activity; }
		public int getLevel() { return level; }
		public ComboCounter getCombo() { return combo; }
		public Paint getPaint() { return paint; }
		/**
		 * Only the state changes and the views redraw; the paint filter stays as it is.
		 */
		public void setPaintVictory() { state = State.WINNING; invalidateAll(); }
		/**
		 * Defeat uses the same grey look as pause.
		 */
		public void setPaintDead() { setPaintPaused(); }
		
		public void setPaintPaused() {
            // Each output channel takes equal parts of red, green and blue, which removes the
            // colour; the falling weights and the offsets of 25 and 12 on red and green give it a
            // warm tint.
            paint.setColorFilter(new ColorMatrixColorFilter(new float[] {0.30f,0.30f,0.30f,0,25,
            															 0.25f,0.25f,0.25f,0,12,
            															 0.20f,0.20f,0.20f,0,0,
            															 0,0,0,1,0}));
			// The battle view gets its own saturation setting, 0 here and 1 in setPaintRunning.
			battleview.updateSatFilter(0.0f);
			invalidateAll();
		}
		
		public void setPaintRunning() {
			paint.setColorFilter(null);
			battleview.updateSatFilter(1.0f);
			invalidateAll();
		}
		
		public void playSound(int sound,float balance) {	soundcontroller.playSound(sound,balance); }
		public SoundController getSoundController() { return soundcontroller; }
		
		public int getTargetHighFPS() { return target_high_fps; }
		public int getTargetLowFPS() { return target_low_fps; }
		
		public boolean isRunning() {
			// A WINNING game still counts as running and can still reach gameOver().
			return ( state == State.RUNNING || state == State.FROZEN || state == State.VICTORY || state == State.DEFEAT || state == State.WINNING );
		}
		
		public boolean gameOver(boolean player_won) {
			// Returns false once the game has already ended, so the result screen and sound
			// shutdown happen only once.
			if (state == State.VICTORY || state == State.DEFEAT) return false;
			soundcontroller.killMusic();
			soundcontroller.stopClockLow();
			soundcontroller.stopHealthLow();
			// Endless mode always ends as DEFEAT and shows its own screen, whichever side won.
			if (level == -1) {
				state = State.DEFEAT;
				activity.showOver(getScore().getCoins(),getGold().getCoins(),getBattle().getDeadEnemies().size());
			}
			else if (player_won) {
				state = State.VICTORY;
				activity.showVictory(getLevel(),getScore().getCoins(),getGold().getCoins(),getBattle().getDeadEnemies().size());
			}
			else {
				state = State.DEFEAT;
				// The last argument is the total enemy count, dead plus alive.
				activity.showDefeat(getLevel(),getScore().getCoins(),getGold().getCoins(),getBattle().getDeadEnemies().size(),getBattle().getDeadEnemies().size()+getBattle().getAliveEnemies().size());
			}
			return true;
		}
		
		/**
		 * Every view is called without a null check, so all ten must be registered before this
		 * runs.
		 */
		public void invalidateAll() {
			battleview.invalidate();
			puzzleview.invalidate();
			transitview.invalidate();
			healthview.invalidate();
			resourceview.invalidate();
			clockview.invalidate();
			scoreview.invalidate();
			goldview.invalidate();
			airview.invalidate();
			pauseview.invalidate();
		}
		
		/**
		 * The class has to match exactly; a subclass or any other view is ignored, and registering
		 * a second view of one type replaces the first.
		 */
		public void registerView(View view) {
			if (view.getClass() == PuzzleView.class) puzzleview = (PuzzleView) view;
			else if (view.getClass() == BattleView.class) battleview = (BattleView) view;
			else if (view.getClass() == TransitView.class) transitview = (TransitView) view;
			else if (view.getClass() == HealthView.class) healthview = (HealthView) view;
			else if (view.getClass() == ResourceView.class) resourceview = (ResourceView) view;
			else if (view.getClass() == ClockView.class) clockview = (ClockView) view;
			else if (view.getClass() == ScoreView.class) scoreview = (ScoreView) view;
			else if (view.getClass() == GoldView.class) goldview = (GoldView) view;
			else if (view.getClass() == AirView.class) airview = (AirView) view;
			else if (view.getClass() == PauseView.class) pauseview = (PauseView) view;
		}
		
		/**
		 * Sets FROZEN from any state, with no checks and no change to the clock or music.
		 */
		public void freeze() { state = State.FROZEN; }
		public boolean isFrozen() { return (state == State.FROZEN); }
			
		public ScoreModel getScore() { return score; }
		public GoldModel getGold() { return gold; }
		
		/**
		 * Goes straight to the clock, so it cannot be called after destroy().
		 */
		public long getTime() { return clock.getTime(); }
		
		public BattleModel getBattle() { return battle; }
		public PuzzleModel getPuzzle() { return puzzle; }
		public TransitModel getTransit() { return transit; }
		public ClockModel getClock() { return clock; }
		
		public PuzzleView getPuzzleView() { return puzzleview; }
		public BattleView getBattleView() { return battleview; }
		public TransitView getTransitView() { return transitview; }
		public HealthView getHealthView() { return healthview; }
		public ResourceView getResourceView() { return resourceview; }
		public ClockView getClockView() { return clockview; }
		public ScoreView getScoreView() { return scoreview; }
		public GoldView getGoldView() { return goldview; }
		public AirView getAirView() { return airview; }
		public PauseView getPauseView() { return pauseview; }
		
		public void togglePause() {
			// Resuming is tried first, so a paused game resumes and a game that was not paused is
			// paused if pause() allows it.
			if (!resume()) pause();
		}
		
		/**
		 * Only RUNNING and FROZEN can pause; each stops the clock and music and goes to its own
		 * paused state, so resume() can restore the right one.
		 */
		public boolean pause() {
			if (state == State.RUNNING) {
				clock.stop();
				soundcontroller.pauseMusic();
				state = State.PAUSED;
				return true;
			}
			else if (state == State.FROZEN) {
				clock.stop();
				soundcontroller.pauseMusic();
				state = State.FROZEN_PAUSE;
				return true;
			}
			else return false;
		}
		/**
		 * This mirrors pause(): PAUSED returns to RUNNING and FROZEN_PAUSE to FROZEN, with the
		 * clock and music restarted.
		 */
		public boolean resume() {
			if (state == State.PAUSED) {
				clock.start();
				soundcontroller.resumeMusic();
				state = State.RUNNING;
				return true;
			}
			if (state == State.FROZEN_PAUSE) {
				clock.start();
				soundcontroller.resumeMusic();
				state = State.FROZEN;
				return true;
			}
			else return false;
		}
		/**
		 * Only the state changes; the clock already runs while FROZEN.
		 */
		public boolean unFreeze() {
			if (state == State.FROZEN) {
				state = State.RUNNING;
				return true;
			}
			else return false;
		}
		
		/**
		 * The clock and music start here, but the game waits in FROZEN until unFreeze() makes it
		 * RUNNING.
		 */
		public boolean start() {
			if (state == State.AWAITING_START) {
				clock.start();
				soundcontroller.resumeMusic();
				state = State.FROZEN;
				return true;
			}
			else return false;
		}
		public State getState() { return state; }
		
	}
