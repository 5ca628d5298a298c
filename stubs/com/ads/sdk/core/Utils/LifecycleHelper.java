// Stand-in for the ad SDK's lifecycle hook, which is not rebuilt here: it does nothing.
package com.ads.sdk.core.Utils;

import android.app.Activity;

public final class LifecycleHelper {
	private LifecycleHelper() {
	}

	public static void onActivityCreated(Activity activity) {
	}

	public static void onActivityResumed(Activity activity) {
	}

	public static void onActivityPaused(Activity activity) {
	}
}
