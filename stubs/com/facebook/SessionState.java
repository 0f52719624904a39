// Stand-in for the Facebook SDK 3.x (com.facebook.SessionState): the sign-in and social service
// can't be reached here. See Session for what the stand-in does.
package com.facebook;

public enum SessionState {
	/**
	 * Only OPENED is defined; the SDK also has opening and closed states.
	 */
	OPENED
}
