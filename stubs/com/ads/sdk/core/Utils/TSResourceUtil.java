// Stand-in for the ad SDK's resource helper: looks up a view id of the app by its name.
package com.ads.sdk.core.Utils;

import android.content.Context;

public final class TSResourceUtil {
	private TSResourceUtil() {
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
