package com.selbenix;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The application: holds the Volley request queue the screens send their HTTP requests through.
 */
public class MyApplication extends Application {

	private static final String DEFAULT_TAG = "MyApplication";

	public static MyApplication instance;

	private RequestQueue requestQueue;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	private RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack()));
			requestQueue.start();
		}
		return requestQueue;
	}

	public void addRequestWithTag(Request<?> request, String tag) {
		request.setTag(tag);
		getRequestQueue().add(request);
	}

	public void addRequestWithDefaultTag(Request<?> request) {
		addRequestWithTag(request, DEFAULT_TAG);
	}

	public void cancelPendingRequests(Object tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}
}
