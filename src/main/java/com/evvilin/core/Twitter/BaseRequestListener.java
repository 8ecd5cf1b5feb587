/*
 * Callbacks for AsyncTwitterRunner; each one receives the state object that was given with the
 * request.
 */
package com.evvilin.core.Twitter;

public abstract class BaseRequestListener {

	public abstract void onComplete(String response, Object state);

	public abstract void onException(Exception e, Object state);
}
