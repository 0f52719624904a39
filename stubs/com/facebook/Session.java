// Stand-in for the Facebook SDK 3.x (com.facebook.Session): the sign-in service can't be reached
// here. Opening a session signs in at once with the permissions asked for and tells the session's
// callbacks; nothing is cached between runs. Requests on it are answered by Request.
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private List<String> permissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session();
		}
	}

	private static Session active;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private List<String> permissions;

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	public static Session openActiveSessionFromCache(Context context) {
		// This is always null here, unlike the SDK, which opens a session from a cached token.
		return null;
	}

	public boolean isOpened() {
		return permissions != null;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null) {
			callbacks.add(callback);
		}
	}

	public void openForRead(OpenRequest request) {
		open(request.permissions);
	}

	public void openForPublish(OpenRequest request) {
		open(request.permissions);
	}

	public void requestNewReadPermissions(NewPermissionsRequest request) {
		open(request.permissions);
	}

	private void open(List<String> asked) {
		if (permissions == null) {
			permissions = new ArrayList<String>();
		}
		permissions.addAll(asked);
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, SessionState.OPENED, null);
		}
	}
}
