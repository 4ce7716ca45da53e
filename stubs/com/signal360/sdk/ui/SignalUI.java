// Stand-in for the Signal360 UI SDK: keeps the client and the app's R class that its two screens use.
package com.signal360.sdk.ui;

import android.content.Context;

public class SignalUI {

	private static final SignalUI instance = new SignalUI();
	private SignalUIClient client;
	private Class<?> rClass;

	public static SignalUI get() {
		return instance;
	}

	public void initialize(Context context, SignalUIClient client, Class<?> rClass) {
		this.client = client;
		this.rClass = rClass;
	}

	public SignalUIClient getClient() {
		return client;
	}

	/** The id named so in the app's R class (R.id), or View.NO_ID when there is none. */
	public int getId(String name) {
		try {
			return Class.forName(rClass.getName() + "$id").getField(name).getInt(null);
		} catch (Exception e) {
			return android.view.View.NO_ID;
		}
	}
}
