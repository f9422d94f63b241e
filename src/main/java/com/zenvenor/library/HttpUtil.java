/*
 * Sends GET requests through one AsyncHttpClient shared by all callers, which hands the reply to
 * the given handler instead of returning it.
 */
package com.zenvenor.library;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpUtil {
	
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler)
	{
		client.get(url, params, responseHandler);
	}
}
