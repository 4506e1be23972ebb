/*
 * Stand-in for xUtils 2's HttpRequest (com.lidroid.xutils), not the real library.
 * Only the method enum the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET
	}
}
