/*
 * Stand-in for xUtils 2's RequestParams (com.lidroid.xutils), not the real library.
 * The app only creates empty ones; its query is written into the URL itself.
 */
package com.lidroid.xutils.http;

public class RequestParams {

	public RequestParams() {
	}
}
