/*
 * Runs the whole game in one activity by swapping full-screen custom views for the splash, menu,
 * map, endless, armory, shop, loading, play and result screens. The state field records the
 * current screen, so back presses and the open and show methods know which view to destroy. Play
 * starts in startGame, continues on a loading thread that builds the model and its overlaid views,
 * and appears through checkLoadComplete. A worker thread started in onCreate loads token prices
 * from the billing service, consumes queued purchases to credit gold, and resumes the app once it
 * is back in the foreground and unlocked.
 */
package com.calnozo.puzzleninja.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.calnozo.puzzleninja.R;
import com.calnozo.puzzleninja.game.GameModel;
import com.calnozo.puzzleninja.integration.FacebookIntegrate;
import com.calnozo.puzzleninja.sounds.MenuMusic;
import com.calnozo.puzzleninja.views.armory.ArmoryView;
import com.calnozo.puzzleninja.views.armory.AssetsView;
import com.calnozo.puzzleninja.views.armory.DefenseView;
import com.calnozo.puzzleninja.views.armory.SkillsView;
import com.calnozo.puzzleninja.views.armory.UtilitiesView;
import com.calnozo.puzzleninja.views.armory.WeaponsView;
import com.calnozo.puzzleninja.views.gameover.DefeatView;
import com.calnozo.puzzleninja.views.gameover.FinishView;
import com.calnozo.puzzleninja.views.gameover.OverView;
import com.calnozo.puzzleninja.views.gameover.VictoryView;
import com.calnozo.puzzleninja.views.menu.EndlessView;
import com.calnozo.puzzleninja.views.menu.MapView;
import com.calnozo.puzzleninja.views.menu.MenuView;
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
import com.calnozo.puzzleninja.views.splash.LaunchView;
import com.calnozo.puzzleninja.views.splash.SplashView;
import com.calnozo.puzzleninja.views.tokens.PurchaseView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements Runnable {
	
	/**
	 * Screen or phase now shown. Each open and show method sets it, and onBackPressed and the open
	 * methods read it to decide which view to tear down.
	 */
	public static enum State {
		OPENING,
		IN_GAME,
		VICTORY,
		DEFEAT,
		ENDLESS_OVER,
		LOADING,
		MENU,
		MAP,
		ENDLESS,
		PURCHASE,
		ARMORY,
		WEAPONS,
		DEFENSE,
		SKILLS,
		UTILITIES,
		FINISH,
		EXITING
	}
	
	/**
	 * Request code passed to startIntentSenderForResult in buyTokens and matched again in
	 * onActivityResult.
	 */
	private static final int IAB_REQUEST_CODE = 4749;
	/**
	 * Success code, compared against RESPONSE_CODE values and against consumePurchase results.
	 */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Token pack product ids. The index of each id is also its slot in purchase_waiting,
	 * PurchaseView.prices and PurchaseView.amounts, and buyTokens takes that index.
	 */
	public static final String[] SKUS = {"pntoken2500", "pntoken10k", "pntoken50k", "pntoken200k"};

	private ClockView clockview;
	private GoldView goldview;
	private PauseView pauseview;
	private AirView airview;
	private TransitView transitview;
	private ResourceView resourceview;
	private ScoreView scoreview;
	private HealthView healthview;
	private BattleView battleview;
	private PuzzleView puzzleview;
	/**
	 * Root layout holding the in-game views. initializeGame builds it, checkLoadComplete shows it
	 * and endGame clears it.
	 */
	private RelativeLayout rc;
	private SplashView splashview;
	private LaunchView launchview;
	private VictoryView victoryview;
	private FinishView finishview;
	private DefeatView defeatview;
	private OverView overview;
	/**
	 * Loading thread that runs initializeGame. It is non-null while a load is under way, so
	 * onLaunchScreenLoaded does not start a second one.
	 */
	private Thread thread;
	private GameModel game;
	/**
	 * Level passed to GameModel.create. startGame sets it before the loading thread reads it.
	 */
	private int level_playing;
	private MapView mapview;
	private EndlessView endlessview;
	private MenuView menuview;
	
	/**
	 * Billing service binder. It is set when the service connects and nulled on disconnect; the
	 * worker thread waits until it is non-null.
	 */
	private IInAppBillingService iabs;

	private PurchaseView purchaseview;
	private ArmoryView armoryview;
	private AssetsView assetsview;
	
	/**
	 * Written by the loading thread and read by checkLoadComplete.
	 */
	private boolean load_complete = false;
	
	/**
	 * Query bundle listing SKUS under ITEM_ID_LIST. It is built once in onCreate and reused on
	 * every price request.
	 */
	private Bundle query_sku;
	
	/**
	 * Purchase tokens awaiting consumption, one slot per entry of SKUS. The worker loop consumes a
	 * non-null slot, credits its gold and then sets the slot back to null.
	 */
	private String[] purchase_waiting = new String[4];
	
	/**
	 * Decode options shared across the app. onCreate chooses inSampleSize from the screen width.
	 */
	public static BitmapFactory.Options bfo;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
	    // Binding errors are ignored. In that case iabs stays null and the worker's first loop
	    // keeps waiting.
	    try {
	    	Intent bintent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    	bintent.setPackage("com.android.vending");
    		bindService(bintent, this.iabconn, Context.BIND_AUTO_CREATE);
	    } catch (Exception e) {
	    }
	    
	    query_sku = new Bundle();
	    ArrayList<String> iapsku = new ArrayList<String>();
	    for(int i=0; i<SKUS.length; i++) {
	    	iapsku.add(SKUS[i]);
	    }
	    query_sku.putStringArrayList("ITEM_ID_LIST", iapsku);
        
    	// Billing worker. It first polls every 500 ms until the service is bound and the SKU
    	// details come back OK. It then loops every 500 ms until onDestroy sets mthread_end,
    	// resuming the app and consuming queued purchases.
    	mthread = new Thread() {
			public void run() {
				boolean iap_ready = false;
				while(!iap_ready) {
					try {
						Thread.sleep(500);
					} catch (Exception e) { }
					
					if(iabs!=null) {
			            try {
			            	// API version 3 query for in-app items. Each DETAILS_LIST entry is a
			            	// JSON string holding productId and price.
			            	Bundle sku_details = iabs.getSkuDetails(3, getPackageName(), "inapp", query_sku);
			            	if(sku_details!=null && sku_details.getInt("RESPONSE_CODE")==BILLING_RESPONSE_RESULT_OK) {
			            		Log.d("IAP_value", "here3");
					        	for (String thisResponse : sku_details.getStringArrayList("DETAILS_LIST")) {
					        		JSONObject object;
									object = new JSONObject(thisResponse);
									String sku = object.getString("productId");
				        			String price = object.getString("price");
				        			for(int i=0; i<SKUS.length; i++) {
				        				if(sku.equalsIgnoreCase(SKUS[i])) {
				        					// Prices are stored by SKUS index so that each one
				        					// lines up with the matching pack.
				        					PurchaseView.prices[i] = price;
				        				}
				        			}
				        			Log.d("dtw", "sku: "+sku+", price: "+price);
					        	}
					        	Log.d("dtw", "iap ready: "+getPackageName());
					        	iap_ready = true;
			            	}
			            	
			            	// This runs on every pass of the wait loop, including passes where the
			            	// price query failed, so owned items are queued as soon as the service
			            	// answers.
			            	Bundle ownedItems = iabs.getPurchases(3, getPackageName(), "inapp", null);
			            	if(ownedItems.getInt("RESPONSE_CODE")== BILLING_RESPONSE_RESULT_OK) {
			            		ArrayList<String> ownedSkus =
			            	    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				            	ArrayList<String>  purchaseDataList =
				            	ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				            	ArrayList<String>  signatureList =
				            	ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
				            	String continuationToken =
				            	ownedItems.getString("INAPP_CONTINUATION_TOKEN");
				            	
				            	// queue unconsumed purchases so they get consumed and credited below
				            	for (int i = 0; i < purchaseDataList.size(); ++i) {
				            	// The SKU list and the purchase data list are read in parallel by
				            	// index. Each data JSON carries the purchaseToken that
				            	// consumePurchase needs.
				            	String purchaseData = purchaseDataList.get(i);
				            	String sku = ownedSkus.get(i);
				            	JSONObject json = new JSONObject(purchaseData);
				            	for(int j=0; j<SKUS.length; j++) {
		        					if(sku.equalsIgnoreCase(SKUS[j]))
		        						purchase_waiting[j] = json.getString("purchaseToken");
		        				}
				            	}
			            	}
			            } 
			            catch (RemoteException e) {
			            	Log.d("IAP", "err1");
			                e.printStackTrace();
			            } catch (JSONException e) {
			            	Log.d("IAP", "err2");
			                e.printStackTrace();
						}
					}
				}
				
				// chance of retrying a consumption; drops after each failed attempt
				float backoff_prob = 1.0f;
				
				do {
					try {
						Thread.sleep(500);
					} catch (Exception e) { }
					
					// pause sets app_live and onResume sets infg, so this branch fires once the
					// activity has returned to the foreground after a pause.
					if(app_live && infg) {
						KeyguardManager km = (KeyguardManager)myactivity.getSystemService(Context.KEYGUARD_SERVICE);
						// The resume is held back while the lock screen still blocks input. It is
						// retried on each 500 ms pass until the lock screen is gone.
						if(km.inKeyguardRestrictedInputMode() == false) {
							resumeApp();
						}
					}
					
					for(int i=0; i<purchase_waiting.length; i++) {
						// A slot is tried only when it holds a token, a network is up and a random
						// draw falls under backoff_prob. At 1.0 the draw always passes, because
						// Math.random is below 1.
						if(purchase_waiting[i]!=null && backoff_prob>Math.random() && checkWifi()) {
				            try {
				            	int response = iabs.consumePurchase(3, getPackageName(), purchase_waiting[i]);
								Log.d("dtwiap", "response code: "+response);
				            	if(response==BILLING_RESPONSE_RESULT_OK) {
				            		backoff_prob = 1.0f;
				            		purchase_waiting[i] = null;
					            	// Gold is credited only after the store confirms consumption.
					            	// The key is per profile: profile default gives
					            	// player_gold_Pdefault. The amount added comes from
					            	// PurchaseView.amounts at the same index.
					            	SharedPreferences shared_pref = myactivity.getPreferences(Activity.MODE_PRIVATE);
					            	SharedPreferences.Editor pref_editor = shared_pref.edit();
					            	String key = "player_gold_P"+shared_pref.getString("current_profile", "default");
					            	int value = shared_pref.getInt(key, 0);
					            	pref_editor.putInt(key, value + PurchaseView.amounts[i]);
			                        pref_editor.commit();
				            		// Feedback is posted to the main thread. If the purchase
				            		// screen has already been closed, a toast is shown instead.
				            		myactivity.runOnUiThread(new Runnable(){
										@Override
										public void run() {
											if(myactivity.purchaseview!=null) {
												myactivity.purchaseview.purchaseSuccess();
											}
											else
												Toast.makeText(myactivity, "Purchase Success!", Toast.LENGTH_SHORT).show();
										}
				            		});
				            	}
				            	else {
				            		// Each failure cuts the retry chance, from 1.0 to about 0.333
				            		// and then to 0.111. Repeated failures are therefore retried
				            		// less and less often, until a success resets the chance to
				            		// 1.0.
				            		backoff_prob /= 3.0f;
				            	}
				            }
				            catch (RemoteException e ) {
				            	e.printStackTrace();
				            }
						}
					}
				} while(!mthread_end && iap_ready);
			}
    	};
    	mthread.start();
        
        music = new MenuMusic(this, 50, 50);
        state = State.OPENING;
        
        
        
    	facebook = new FacebookIntegrate(this);
        
        bfo = new BitmapFactory.Options();
    	// The sample size comes from the ratio of 864 to the screen width in pixels. The code
    	// takes the larger of a rounded value capped at 2 and an uncapped one, and never goes
    	// below 1. At 480 px the ratio is 1.8, giving round(1.6)=2 and round(1.31)=1, so 2. At
    	// 1080 px the result is 1. At 240 px the ratio 3.6 gives min(2,3)=2 and round(3.11)=3, so
    	// 3.
    	bfo.inSampleSize = Math.max(1, Math.max(Math.min(2, Math.round(864/((float)getResources().getDisplayMetrics().widthPixels)-0.2f)), Math.round(864/((float)getResources().getDisplayMetrics().widthPixels)-0.49f)) );
    	
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        SharedPreferences sp = getPreferences(Activity.MODE_PRIVATE);
        // On first run only, a 12-letter id drawn from a to z is generated and stored with a zero
        // sequence and the current time. Later runs reuse it as the analytics user id.
        if(sp.getString("flurry_uid", "").length()==0) {
	        String uid = "";
	        for(int i=0; i<12; i++) {
	        	uid += (char)(Math.random()*26+'a');
	        }
	        SharedPreferences.Editor pe = sp.edit();
	        pe.putString("flurry_uid", uid);
	        pe.putInt("flurry_seq", 0);
	        pe.putLong("flurry_time", System.currentTimeMillis());
	        pe.commit();
        }
        FlurryAgent.setUserId(sp.getString("flurry_uid", "NULL"));
        
        // The splash view is the first screen. Because state is OPENING, openMainMenu destroys it
        // later.
        splashview = new SplashView(this);
        setContentView(splashview);
        
    }
    
    private Thread mthread;
    private MenuMusic music;
    
    /**
     * The connection callbacks only set or clear iabs, which the worker thread polls.
     */
    private ServiceConnection iabconn = new ServiceConnection() {
    	@Override
    	public void onServiceConnected(ComponentName name, 
    	   IBinder service) {	
    	   iabs = IInAppBillingService.Stub.asInterface(service);
    	}
    	
    	@Override   
    	public void onServiceDisconnected(ComponentName name) {
    	   iabs = null;
    	}
    	};
    	
    /**
     * onDestroy sets this to end the worker's consumption loop.
     */
    private boolean mthread_end = false;
    
    /**
     * Starts the store purchase flow for SKUS[type]. A success is delivered to onActivityResult. A
     * missing intent or any caught exception ends in purchaseFailed.
     */
    public void buyTokens(int type) {
    	Bundle buy_intent;
		try {
			buy_intent = iabs.getBuyIntent(3, getPackageName(), SKUS[type], "inapp", "");
			if(buy_intent!=null) {
				PendingIntent pending = buy_intent.getParcelable("BUY_INTENT");
				if(pending!=null) {
					// The empty Intent and zero flags are fill-in arguments that
					// startIntentSenderForResult requires. Returning here skips the failure report
					// below.
					startIntentSenderForResult(pending.getIntentSender(), IAB_REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), 0);
					return;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (SendIntentException e) {
			e.printStackTrace();
		}
		purchaseFailed();
    }
    
    /**
     * Posts the error to the UI thread, so this can be called from any thread. Nothing happens if
     * the purchase view is gone.
     */
    private void purchaseFailed() {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(purchaseview!=null)
					purchaseview.purchaseError();
			}
    	});
    }
    
    /**
     * Returns true when the active network of any type is connected or connecting, not only Wi-Fi.
     * The worker uses it to skip consumption while offline.
     */
    public boolean checkWifi() {
    	ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();

        if (mWifi != null && mWifi.isConnectedOrConnecting()) {
            return true;
        }
        else
        	return false;
    }
    
    /**
     * Only a successful result queues a token, and gold is credited later when the worker consumes
     * it. A productId that matches none of SKUS queues nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==IAB_REQUEST_CODE && data!=null) {
        	String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK) {
            	try {
					JSONObject json = new JSONObject(purchaseData);
					String sku = json.getString("productId");
					for(int i=0; i<SKUS.length; i++) {
						if(sku.equalsIgnoreCase(SKUS[i]))
							purchase_waiting[i] = json.getString("purchaseToken");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            else if (resultCode == RESULT_CANCELED) {
            	Toast.makeText(this, "Purchase cancelled", Toast.LENGTH_SHORT).show();
            }
            else {
            	purchaseFailed();
            }
        }
    }

	/**
	 * Body of the loading thread started in onLaunchScreenLoaded. load_complete stays false until
	 * initializeGame returns, so checkLoadComplete never shows a half-built layout.
	 */
	@Override
	public void run() {
		load_complete = false;
		initializeGame();
		load_complete = true;
	}
	
	private FacebookIntegrate facebook;
	
	public FacebookIntegrate getFacebook() {
		return facebook;
	}
	
	/**
	 * Builds the model and the ten overlaid play views only when no game exists, so a leftover
	 * model must first be cleared by endGame. The views get ids 1 to 10 so that layout rules can
	 * refer to each other.
	 */
	private void initializeGame() {
		if(game==null) {
			
			game = GameModel.create(this, level_playing, 50, 50);
			rc = new RelativeLayout(this);
			rc.setLayoutParams( new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) );
			rc.setId(0);
			
			puzzleview = new PuzzleView(this, game);
			puzzleview.setId(1);
			LayoutParams puzzleprm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			battleview = new BattleView(this, game);
			battleview.setId(2);
			LayoutParams battleprm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			transitview = new TransitView(this, game);
			transitview.setId(3);
			LayoutParams transitprm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			healthview = new HealthView(this, game);
			healthview.setId(4);
			LayoutParams healthprm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			resourceview = new ResourceView(this, game);
			resourceview.setId(5);
			LayoutParams shieldprm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			clockview = new ClockView(this, game);
			clockview.setId(6);
			LayoutParams clockprm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			scoreview = new ScoreView(this, game);
			scoreview.setId(7);
			LayoutParams scoreprm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			airview = new AirView(this, game);
			airview.setId(8);
			LayoutParams airprm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			pauseview = new PauseView(this, game);
			pauseview.setId(9);
			LayoutParams pauseprm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			goldview = new GoldView(this, game);
			goldview.setId(10);
			LayoutParams goldprm = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// Add order sets drawing order: later children draw over earlier ones. The transit
			// view is therefore on top and the air view at the back.
			rc.addView(airview, airprm);
			rc.addView(battleview, battleprm);
			rc.addView(puzzleview, puzzleprm);
			rc.addView(healthview, healthprm);
			rc.addView(resourceview, shieldprm);
			rc.addView(clockview, clockprm);
			rc.addView(scoreview, scoreprm);
			rc.addView(goldview, goldprm);
			rc.addView(pauseview, pauseprm);
			rc.addView(transitview, transitprm);
			
			// These rules are added to the params after addView. They still take effect because
			// the children hold these same objects, which are read at layout time.
			airprm.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			puzzleprm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			battleprm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			transitprm.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			
			healthprm.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			healthprm.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			
			// The resource view sits just above the puzzle board, which is anchored to the bottom.
			shieldprm.addRule(RelativeLayout.ABOVE, puzzleview.getId() );
			shieldprm.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			
			clockprm.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			clockprm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			
			scoreprm.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			scoreprm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			
			goldprm.addRule(RelativeLayout.BELOW, scoreview.getId() );
			goldprm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			

			pauseprm.addRule(RelativeLayout.BELOW, healthview.getId());
			pauseprm.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			
			// Until this line runs, state stays LOADING. A back press in that window does nothing
			// if no model exists yet, or pauses the new model if one does.
			state = State.IN_GAME;
		}
	}
	
	public MenuMusic getMusic() {
		return music;
	}

	/**
	 * The analytics session ends and the worker loop is told to stop. The service is unbound only
	 * when iabs shows it is connected.
	 */
	public void onDestroy() {
		FlurryAgent.onEndSession(this);
		super.onDestroy();
		if(iabs!=null)
			unbindService(iabconn);
		mthread_end = true;
	}
	
	/**
	 * Sub-screens step back to their parent. Armory pages and the shop return to the armory. Map
	 * and endless first undo a hero selection. The menu exits the app. Any other state falls to
	 * the default branch.
	 */
	public void onBackPressed() {
		switch(state) {
		case WEAPONS:
		case DEFENSE:
		case SKILLS:
		case UTILITIES:
			openArmory();
			break;
		case PURCHASE:
			if(!purchaseview.goBack())
				openArmory();
			break;
		case EXITING:
			break;
		case MAP:
			if(mapview.isHeroSelected())
				mapview.unloadHero();
			else
				openMainMenu();
			break;
		case ENDLESS:
			if(endlessview.isHeroSelected())
				endlessview.heroSelectBack();
			else
				openMainMenu();
			break;
		case FINISH:
			finishview.nextAction();
			break;
		case MENU:
			if(menuview==null) {
				setContentView(R.layout.activity_main);
				music.kill();
				System.gc();
				finish();
				state = State.EXITING;
			}
			else {
				// If exitOptions returns false the press is not used by the menu, so the app
				// exits. Setting EXITING makes later back presses no-ops.
				if( !menuview.exitOptions() ) {
					setContentView(R.layout.activity_main);
					menuview.destroy();
					menuview = null;
					music.kill();
					System.gc();
					finish();
					state = State.EXITING;
				}
			}
			break;
		case ARMORY:
			openMainMenu();
			break;
		default:
			if(game!=null) {
				// During play, the back key pauses only once the hero has moved past x 0.01, or
				// while loading. Otherwise it leaves to the main menu.
				if( (game.isRunning() && game.getBattle().getHero().getX()>0.01f) || state==State.LOADING) {
					game.pause();
				}
				else {
					openMainMenu();
				}
			}
			else {
				// With no model, only the result screens return to the menu. OPENING, and a
				// LOADING press before the model exists, are ignored.
				if(state==State.DEFEAT || state==State.VICTORY || state==State.ENDLESS_OVER) {
					openMainMenu();
				}
			}
			break;
		}
	}
	
	/**
	 * Each open method follows the same steps. It swaps in the static layout so the outgoing
	 * custom view is detached, destroys that view according to state, requests a GC, then shows
	 * the new view and records the new state.
	 */
	public void openEndless() {
		setContentView(R.layout.activity_main);
		// Only the menu is torn down here. From any other state, the previous view field is left
		// as it is.
		switch(state) {
		case MENU:
			if(menuview!=null) {
				menuview.destroy();
				menuview = null;
			}
		}
		System.gc();
		endlessview = new EndlessView(this);
		setContentView(endlessview);
		state = State.ENDLESS;
	}
	
	/**
	 * Reached from the menu, the shop, an armory page or a result screen. Only the view that
	 * matches the current state is destroyed.
	 */
	public void openArmory() {
		setContentView(R.layout.activity_main);
		switch(state) {
		case DEFEAT:
			if(defeatview!=null) {
				defeatview.destroy();
				defeatview = null;
			}
			break;
		case VICTORY:
			if(victoryview!=null) {
				victoryview.destroy();
				victoryview = null;
			}
			break;
		case MENU:
			if(menuview!=null) {
				menuview.destroy();
				menuview = null;
			}
			break;
		case PURCHASE:
			if(purchaseview!=null) {
				purchaseview.destroy();
				purchaseview = null;
			}
			break;
		case WEAPONS:
		case DEFENSE:
		case SKILLS:
		case UTILITIES:
			if(assetsview!=null) {
				assetsview.destroy();
				assetsview = null;
			}
			break;
		}
		System.gc();
		armoryview = new ArmoryView(this);
		setContentView(armoryview);
		state = State.ARMORY;
	}
	
	/**
	 * All four armory pages share assetsview. Leaving any of them destroys it through the same
	 * branch in openArmory or openTokens.
	 */
	public void openWeapons() {
		setContentView(R.layout.activity_main);
		switch(state) {
		case ARMORY:
			if(armoryview!=null) {
				armoryview.destroy();
				armoryview = null;
			}
			break;
		}
		System.gc();
		assetsview = new WeaponsView(this);
		setContentView(assetsview);
		state = State.WEAPONS;
	}
	
	public void openDefense() {
		setContentView(R.layout.activity_main);
		switch(state) {
		case ARMORY:
			if(armoryview!=null) {
				armoryview.destroy();
				armoryview = null;
			}
			break;
		}
		System.gc();
		assetsview = new DefenseView(this);
		setContentView(assetsview);
		state = State.DEFENSE;
	}
	
	public void openSkills() {
		setContentView(R.layout.activity_main);
		switch(state) {
		case ARMORY:
			if(armoryview!=null) {
				armoryview.destroy();
				armoryview = null;
			}
			break;
		}
		System.gc();
		assetsview = new SkillsView(this);
		setContentView(assetsview);
		state = State.SKILLS;
	}
	
	public void openUtilities() {
		setContentView(R.layout.activity_main);
		switch(state) {
		case ARMORY:
			if(armoryview!=null) {
				armoryview.destroy();
				armoryview = null;
			}
			break;
		}
		System.gc();
		assetsview = new UtilitiesView(this);
		setContentView(assetsview);
		state = State.UTILITIES;
	}
	
	/**
	 * The shop opens from the armory or from any armory page. Back from it returns to the armory
	 * unless PurchaseView.goBack handles the press.
	 */
	public void openTokens() {
		setContentView(R.layout.activity_main);
		switch(state) {
		case ARMORY:
			if(armoryview!=null) {
				armoryview.destroy();
				armoryview = null;
			}
			break;
		case WEAPONS:
		case DEFENSE:
		case SKILLS:
		case UTILITIES:
			if(assetsview!=null) {
				assetsview.destroy();
				assetsview = null;
			}
			break;
		}
		System.gc();
		purchaseview = new PurchaseView(this);
		setContentView(purchaseview);
		state = State.PURCHASE;
	}
	
	/**
	 * Destroys the menu if one exists, whatever the current state.
	 */
	public void openMapScreen() {
		setContentView(R.layout.activity_main);
		if(menuview!=null) {
			menuview.destroy();
			menuview = null;
		}
		System.gc();
		mapview = new MapView(this);
		setContentView(mapview);
		state = State.MAP;
	}
	
	/**
	 * Leaving a game goes through endGame, which clears the model and views and requests a GC
	 * itself; the music then restarts. MenuView is told whether this is the first menu after the
	 * splash.
	 */
	public void openMainMenu() {
		setContentView(R.layout.activity_main);
		switch(state) {
		case OPENING:
			if(splashview!=null) {
				splashview.destroy();
				splashview = null;
			}
			
			System.gc();
			break;
		case ARMORY:
			if(armoryview!=null) {
				armoryview.destroy();
				armoryview = null;
			}
			
			System.gc();
			break;
		case IN_GAME:
			endGame();
			music.restartMusic();
			break;
		case VICTORY:
			if(victoryview!=null) {
				victoryview.destroy();
				victoryview = null;
			}
			
			System.gc();
			break;
		case ENDLESS_OVER:
			if(overview!=null) {
				overview.destroy();
				overview = null;
			}
			
			System.gc();
			break;
		case DEFEAT:
			if(defeatview!=null) {
				defeatview.destroy();
				defeatview = null;
			}
			
			System.gc();
			break;
		case MAP:
			if(mapview!=null) {
				mapview.destroy();
				mapview = null;
			}
			
			System.gc();
			break;
		case ENDLESS:
			if(endlessview!=null) {
				endlessview.destroy();
				endlessview = null;
			}
			
			System.gc();
			break;
		default:
			break;
		}
		menuview = new MenuView(this, state==State.OPENING);
		setContentView(menuview);
		state = State.MENU;
	}

	/**
	 * Returns whether loading has finished. When it has, this shows the game layout, clears thread
	 * so a later load can start a new one, and destroys the launch view.
	 */
	public boolean checkLoadComplete() {
		if(load_complete) {
			setContentView(rc, rc.getLayoutParams());
			
			thread = null;
			if(launchview!=null) {
				launchview.destroy();
				launchview = null;
			}
		}
		return load_complete;
	}

	/**
	 * Starts the loading thread at most once per load. checkLoadComplete resets thread to null
	 * afterwards.
	 */
	public void onLaunchScreenLoaded() {
		if(thread==null) {
			thread = new Thread(this);
			thread.start();
		}
		
	}
	
	/**
	 * Calling endGame after startGame discards the old model. When the loading thread runs,
	 * initializeGame then finds no game and builds a fresh one for the level.
	 */
	public void restartGame(int level) {
		startGame(level);
		endGame();
	}
	
	/**
	 * Records the level, shows the launch view and releases every non-game screen. The loading
	 * itself begins in onLaunchScreenLoaded.
	 */
	public void startGame(int level) {
		level_playing = level;
		state = State.LOADING;
		load_complete = false;
		launchview = new LaunchView(this);
		setContentView(launchview);
		
		if(mapview!=null) {
			mapview.destroy();
			mapview = null;
		}
		
		if(defeatview!=null) {
			defeatview.destroy();
			defeatview = null;
		}
		
		if(victoryview!=null) {
			victoryview.destroy();
			victoryview = null;
		}
		
		if(endlessview!=null) {
			endlessview.destroy();
			endlessview = null;
		}
		
		if(menuview!=null) {
			menuview.destroy();
			menuview = null;
		}
		
		System.gc();
		
		music.stopMusic();
	}

	/**
	 * Endless mode results. The game is ended first, then the over screen plays the victory track.
	 */
	public void showOver(int score, int gold, int total_enemies) {
		setContentView(R.layout.activity_main);
		endGame();
		overview = new OverView(this, score, gold, total_enemies);
		setContentView(overview);
		music.restartMusic(R.raw.puzzleninja_victory);
		state = State.ENDLESS_OVER;
	}

	/**
	 * Current screen. onCreate sets it to OPENING.
	 */
	private State state;

	/**
	 * Replaces the one-time finish screen with the normal victory screen, using the same figures.
	 */
	public void showVictoryFromFinish(int level, int score, int gold, int total_enemies) {
		
		if(finishview!=null) {
			finishview.destroy();
			finishview = null;
		}
		victoryview = new VictoryView(this, level, score, gold, total_enemies);
		setContentView(victoryview);
		state = State.VICTORY;
	}
	
	public void showVictory(int level, int score, int gold, int total_enemies) {
		setContentView(R.layout.activity_main);
		endGame();
		
		SharedPreferences shared_pref = getPreferences(Activity.MODE_PRIVATE);
		// The finish screen shows only for the last level, and only while the finish_shown flag
		// for this profile and hero is unset. The key is finish_shown_P<profile>_H<hero>; for
		// example, profile default and hero 1 give finish_shown_Pdefault_H1.
		if(level==GameModel.MAX_LEVEL && !shared_pref.getBoolean("finish_shown_P"+shared_pref.getString("current_profile", "default")+"_H"+shared_pref.getInt("current_hero_P"+shared_pref.getString("current_profile", "default"), 1), false) ) {
			finishview = new FinishView(this, level, score, gold, total_enemies);
			setContentView(finishview);
			music.restartMusic(R.raw.puzzleninja_victory);
			state = State.FINISH;
		}
		else {
			victoryview = new VictoryView(this, level, score, gold, total_enemies);
			setContentView(victoryview);
			music.restartMusic(R.raw.puzzleninja_victory);
			state = State.VICTORY;
		}
	}

	public void showDefeat(int level, int score, int gold, int enemies_killed, int total_enemies) {
		setContentView(R.layout.activity_main);
		endGame();
		defeatview = new DefeatView(this, level, score, gold, enemies_killed, total_enemies);
		setContentView(defeatview);
		music.restartMusic(R.raw.puzzleninja_defeat);
		state = State.DEFEAT;
	}
	
	/**
	 * Destroys the model and drops every in-game view and the root layout. game is left null, so
	 * initializeGame will build a new one.
	 */
	private void endGame() {
		if(game!=null)
			game.destroy();
		game = null;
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
		rc = null;
		
		System.gc();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * pause sets minimized and app_live; app_live marks a pause that resumeApp must undo. infg is
	 * true while the activity is in the foreground.
	 */
	private boolean minimized = false;
	private boolean app_live = false;
	private boolean infg = false;
	
	/**
	 * Reference to this activity, used by the worker thread and its runnables.
	 */
	private MainActivity myactivity = this;
	
	@Override
	public void onPause() {
		pause();
		super.onPause();
	}
	
	/**
	 * Only marks the activity as in the foreground. Restarting music and the Facebook check wait
	 * until the worker calls resumeApp once the screen is unlocked.
	 */
	@Override
	public void onResume() {
		if(infg) {
			super.onResume();
		}
		else {
			infg = true;
			super.onResume();
		}
	}
	
	/**
	 * Synchronized and guarded by app_live, so each pause is undone only once. Music restarts
	 * except on the loading, in-game and splash screens. On the shop, with an open Facebook
	 * session and no fb_liked flag, the like status is checked again.
	 */
	private synchronized void resumeApp() {
		if(app_live) {
			app_live = false;
	    	minimized = false;
	    	if (music != null && state!=State.LOADING && state!=State.IN_GAME && state!=State.OPENING)
	            music.startMusic();
	    	if(Session.getActiveSession()!=null && Session.getActiveSession().isOpened()) {
				SharedPreferences shared_pref = getPreferences(MODE_PRIVATE);
				if(state==State.PURCHASE && !shared_pref.getBoolean("fb_liked", false)) {
					Log.d("dtw", "checking like");
					facebook.checkLike(purchaseview.likecallback);
				}
			}
				
		}
	}
	
	/**
	 * Acts only while the activity is in the foreground, so repeated calls do nothing. It pauses
	 * the model, stops the music and sets app_live for resumeApp.
	 */
	private void pause() {
		if(infg) {
	    	if(game!=null)
	        	game.pause();
	        
	    	if(music!=null)
	    		music.stopMusic();
	    	minimized = true;
	    	app_live = true;
	    	
	    	infg = false;
		}
	}
}
