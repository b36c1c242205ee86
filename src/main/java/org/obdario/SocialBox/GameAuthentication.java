/*
 * Holds one lazily created instance whose constructor loads the native "ga" library, giving access
 * to its two native methods.
 */
package org.obdario.SocialBox;

import android.app.Activity;

public class GameAuthentication {
	private static GameAuthentication sInstance = null;
	private static Activity sActivity = null;

	private GameAuthentication() {
		System.loadLibrary("ga");
	}

	public native String A(String source, int iter, String cov, int cv);

	public native String Z(String source, int iter, String cov, int cv);

	public static GameAuthentication getInstance() {
		return getInstance(null);
	}

	public static GameAuthentication getInstance(Activity activity) {
		if (activity != null)
			sActivity = activity;
		if (sInstance == null) {
			sInstance = new GameAuthentication();
		}
		// Returns null until some call has passed a non-null Activity, although the instance
		// itself is still built on the first call.
		return sActivity != null ? sInstance : null;
	}
}
