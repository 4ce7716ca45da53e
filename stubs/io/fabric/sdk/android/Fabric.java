// Stand-in for Fabric: only records that it was set up.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private static Fabric singleton;

	/** The first set-up stays; later calls reuse it. */
	public static Fabric with(Context context, Kit... kits) {
		// Unlike real Fabric, context and kits are ignored here, so no kit starts.
		if (singleton == null)
			singleton = new Fabric();
		return singleton;
	}

	public static boolean isInitialized() {
		return singleton != null;
	}
}
