// Stand-in for the Facebook SDK 3.x (com.facebook.Request): the Graph API can't be reached here.
// A request answers through its callback on the main thread: on an open session a POST succeeds,
// a GET of me/likes/<page> answers with the likes this stand-in holds (none), any other path is
// an error, and so is any request without an open session.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private final Session session;
	private final String graphPath;
	private final HttpMethod method;
	private Callback callback;

	/**
	 * The parameters are dropped, unlike the SDK, which sends them with the request.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod method) {
		this.session = session;
		this.graphPath = graphPath;
		this.method = method;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response = answer();
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	public static void executeGraphPathRequestAsync(Session session, String graphPath, Callback callback) {
		Request request = new Request(session, graphPath, null, HttpMethod.GET);
		request.setCallback(callback);
		request.executeAsync();
	}

	private Response answer() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("no open session"));
		}
		if (method == HttpMethod.POST) {
			return new Response(new GraphObject("FACEBOOK_NON_JSON_RESULT", "true"), null);
		}
		if (graphPath.startsWith("me/likes/")) {
			return new Response(new GraphObject("data", "[]"), null);
		}
		return new Response(null, new FacebookRequestError("unknown path " + graphPath));
	}
}
