/*
 * Runs each Twitter request on a new thread and reports either the response string or the
 * exception to an optional listener, on that same thread.
 */
package com.evvilin.core.Twitter;

import android.os.Bundle;

import java.util.List;

import org.apache.http.NameValuePair;

public class AsyncTwitterRunner {

	private final Twitter mTwitter;

	public AsyncTwitterRunner(Twitter twitter) {
		mTwitter = twitter;
	}

	public void request(String path, Bundle parameters, String httpMethod, BaseRequestListener listener, Object state) {
		request(path, parameters, null, httpMethod, listener, state);
	}

	public void request(String path, Bundle parameters, List<NameValuePair> body) {
		// A fire-and-forget POST: with no listener, both the response and any failure are dropped.
		request(path, parameters, body, "POST", null, null);
	}

	public void request(final String path, final Bundle parameters, final List<NameValuePair> body, final String httpMethod, final BaseRequestListener listener, final Object state) {
		new Thread() {
			@Override public void run() {
				String response;
				try {
					// Any exception, checked or not, goes to onException and skips onComplete, and
					// both callbacks run off the main thread.
					response = mTwitter.request(path, parameters, body, httpMethod);
				} catch (Exception e) {
					if (listener != null) listener.onException(e, state);
					return;
				}
				if (listener != null) listener.onComplete(response, state);
			}
		}.start();
	}
}
