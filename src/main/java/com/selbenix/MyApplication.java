/*
 * Holds one process-wide instance, a lazily built Volley queue and a single tone player. instance
 * is set in onCreate, so getInstance returns null before the application has been created. Every
 * request is tagged before it is queued, so cancelPendingRequests can drop the requests that share
 * a tag.
 */
package com.selbenix;

import android.app.Application;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The application: holds the Volley request queue the screens send their HTTP requests through,
 * and plays the ringtone previews.
 */
public class MyApplication extends Application {

	private static final String DEFAULT_TAG = "MyApplication";

	public static MyApplication instance;

	private RequestQueue requestQueue;

	/** The bundled tones 1 to 5: tones Android generates. */
	private static final int[] TONES = { ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_BEEP2,
			ToneGenerator.TONE_SUP_RINGTONE, ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,
			ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK };

	private ToneGenerator toneGenerator;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	private RequestQueue getRequestQueue() {
		// Built and started on the first request only, with a disk cache in the app's cache
		// directory under "volley".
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
		// Without this check, cancelling before any request was sent would throw; no queue is
		// built just to cancel.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	/** Plays bundled tone sound (1 to 5) for the given seconds, stopping the one playing. */
	public void playSound(int sound, int seconds) {
		// Releasing the previous generator first means a new call cuts the old tone rather than
		// overlapping it.
		pauseAll();
		toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
		// sound must be 1 to 5, and index sound - 1 picks the tone, so 3 plays TONE_SUP_RINGTONE;
		// seconds becomes milliseconds, so 10 gives 10000.
		toneGenerator.startTone(TONES[sound - 1], seconds * 1000);
	}

	/** Stops the tone playing. */
	public void pauseAll() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
