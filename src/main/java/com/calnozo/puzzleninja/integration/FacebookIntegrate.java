package com.calnozo.puzzleninja.integration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.calnozo.puzzleninja.activities.MainActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * Wraps the Facebook SDK session for three uses: reading whether the user likes the page, opening
 * the page, and posting a score.
 */
public class FacebookIntegrate {
	
	// likes
	public final static String PAGE_ID="540068769377728";
	public Session.StatusCallback publishcallback;
	private MainActivity activity;
	
	public FacebookIntegrate(MainActivity context) {
		activity=context;
		// Built once per instance and added to every publish session this class opens, so it reads
		// overhighscore and overcallback at the time it fires, not when it is made.
		publishcallback = new Session.StatusCallback() {
			
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// to begin with we need to really check if we are connected
				if (session.isOpened()) {
					// we post the score
					Bundle params = new Bundle();
					// Throws NumberFormatException if the stored highscore is not a plain integer
					// string; the SDK invokes this from its own callback path.
					params.putInt("score",  Integer.parseInt(overhighscore));
					// Posts on the active session rather than the session argument; the two are
					// the same only while the one just opened is still active.
					Request request = new Request(Session.getActiveSession(), "me/scores", params, HttpMethod.POST);
		            request.setCallback(overcallback);
		            request.executeAsync(); // will post the score
				}
			}
		};
	}
	
	// this function requests the user likes permissions if not there
	public void requestLikePermission() {
		// With no session or a closed one, connect(null) opens a read session asking for
		// user_likes and reports back to nobody, so the caller must retry later.
		if (Session.getActiveSession() == null) {
			// request
			connect(null);
		} else if (!Session.getActiveSession().isOpened()) {
			connect(null);
		} else {
			// check if we have user_likes
			if (!Session.getActiveSession().getPermissions().contains("user_likes")) {
				// if we do not have it request it
				List<String> permissions = new LinkedList<String>();
				permissions.add("user_likes");
				// Only reached on an open session without user_likes; asking for new read
				// permissions on that session keeps the existing login.
				Session.getActiveSession().requestNewReadPermissions(new Session.NewPermissionsRequest(activity,permissions));
			}
		}
	}
	
	// this function sends user_like if the user has like the page then the appropriate message
	public void checkLike(final Request.Callback callback) {
		// check here if we are logged in
		if (Session.getActiveSession() == null) {
			// request
			connect(null);
		} else if (!Session.getActiveSession().isOpened()) {
			connect(null);
		} else {
			// check if we have user_likes
			if (!Session.getActiveSession().getPermissions().contains("user_likes")) {
				// if we do not have it request it
				requestLikePermission();
			} else {
				// The answer comes through callback; a call that had to connect or ask for
				// permission never invokes callback at all.
				Request.executeGraphPathRequestAsync(Session.getActiveSession(), "me/likes/"+PAGE_ID,callback);
			}
		}
		
	}
	
    // this functions opens the page (if available it will open up in facebook)
	public void openPage() {
        // open facebook page
		try {
	        // check if we can get home first
	        activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
	        // use fb to open the page
	        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"+PAGE_ID)));
	    } catch (Exception e) {
	        // go with the webpage
	        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/"+PAGE_ID)));
	    }
	}
	
	// storing so that when returning from the publish callback we have the right variables
	private Request.Callback overcallback;
	/**
	 * Written by publishConnect before any session is opened so publishcallback finds it; a second
	 * publishConnect before the first returns overwrites both values.
	 */
	private String overhighscore;
	
	// this function publishes a score
	public void publishConnect(final Request.Callback callback,String highscore) {
		
		// store inputs
		overcallback=callback;
		overhighscore=highscore;
		
		// the bulk of this function is the same as the connect function. It only differs in that it asks for a new request (opens the window).. and the permission asked for and the session.builder
		// to publish_actions
				
		// first we detect if we have the permissions
		if (Session.getActiveSession() == null || Session.getActiveSession().getPermissions() == null || !Session.getActiveSession().getPermissions().contains("publish_actions")) {
			// if we do not have the permissions or no active session then request
			Session.OpenRequest oreq = new Session.OpenRequest(activity);
			// Runs when there is no session, the permission list is null, or publish_actions is
			// missing; the old session is replaced with a fresh one built here.
			List<String> permissions = new LinkedList<String>();
			permissions.add("publish_actions");
			oreq.setPermissions(permissions);
			Session session = new Session.Builder(activity).build(); // this is us forcing a new session so we can open request perms without asking in the front end
			session.addCallback(publishcallback);
			// The session must be active before it opens, because publishcallback posts through
			// Session.getActiveSession().
			Session.setActiveSession(session);
			session.openForPublish(oreq); // because we are using the OpenRequest we will see a marketing dialog
		} else if (Session.getActiveSession().isOpened()){
			// we already have permissions and something is open we just turn the callback
			publishcallback.call(Session.getActiveSession(),null,null);
		} else {
			// we have permissions but no session open we attempt to open an active session from cache
			if (Session.openActiveSessionFromCache(activity) == null) {
				// we failed at accessing a cached session, so do it the long fashion of opening a session
				Session.OpenRequest oreq = new Session.OpenRequest(activity);
				// A cache miss falls back to a full open with a login dialog, exactly like the
				// first branch.
				List<String> permissions = new LinkedList<String>();
				permissions.add("publish_actions");
				oreq.setPermissions(permissions);
				Session session = new Session.Builder(activity).build();
				session.addCallback(publishcallback);
				Session.setActiveSession(session);
				session.openForPublish(oreq);
			} else {
				// we have an open session - we can use
				publishcallback.call(Session.getActiveSession(),null,null);
			}
		}
	}
	
	// this function connect to facebook with required permissions and return true when we are set and ready (we may have a window to give to user)
	public void connect(final Session.StatusCallback callback) {
		
		// first we detect if we have the permissions
		if (Session.getActiveSession() == null || Session.getActiveSession().getPermissions() == null || !Session.getActiveSession().getPermissions().contains("user_likes")) {
			// if we do not have the permissions or no active session then request
			Session.OpenRequest oreq = new Session.OpenRequest(activity);
			// Same flow as publishConnect, but asks for the read permission user_likes and uses
			// the caller's callback; callback may be null.
			List<String> permissions = new LinkedList<String>();
			permissions.add("user_likes");
			oreq.setPermissions(permissions);
			Session session = new Session.Builder(activity).build(); // this is us forcing a new session so we can open request perms without asking in the front end
			// Registering a null callback here relies on the SDK accepting it; the branches that
			// call it directly check for null first.
			session.addCallback(callback);
			Session.setActiveSession(session);
			session.openForRead(oreq); // because we are using the OpenRequest we will see a marketing dialog
		} else if (Session.getActiveSession().isOpened()){
			// we already have permissions and something is open we just turn the callback
			if (callback != null) {
				callback.call(Session.getActiveSession(),null,null);
			}
		} else {
			// we have permissions but no session open we attempt to open an active session from cache
			if (Session.openActiveSessionFromCache(activity) == null) {
				// we failed at accessing a cached session, so do it the long fashion of opening a session
				Session.OpenRequest oreq = new Session.OpenRequest(activity);
				List<String> permissions = new LinkedList<String>();
				permissions.add("user_likes");
				oreq.setPermissions(permissions);
				Session session = new Session.Builder(activity).build();
				session.addCallback(callback);
				Session.setActiveSession(session);
				session.openForRead(oreq);
			} else {
				// we have an open session - we can use
				if (callback != null) {
					callback.call(Session.getActiveSession(),null,null);
				}
			}
		}
	}
}
