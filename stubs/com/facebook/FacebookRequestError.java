// Stand-in for the Facebook SDK 3.x (com.facebook.FacebookRequestError): the error a stand-in
// request answers with. See Session for what the stand-in does.
package com.facebook;

public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
