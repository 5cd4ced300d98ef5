// Stand-in for xUtils 2 HttpHandler, written for this project: the handle of a running request.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

	private volatile boolean cancelled;

	/** The request may still finish, but its callback is no longer called. */
	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
