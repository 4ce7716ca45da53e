package com.zalralor.devpackage.gcm;

import android.content.Context;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.PreferenceManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Registers the device's push token with the content server.
 */
public final class ServerUtilities {

	/**
	 * Static helpers only.
	 */
	private ServerUtilities() {
	}

	/**
	 * Blocks on the network, so it runs on the registration service's worker thread. The
	 * registered flag is set only when the server accepts the token.
	 */
	public static void register(Context context, String token) {
		ConfigManager confMan = ConfigManager.get();
		ArrayList<NameValuePair> args = new ArrayList<>();
		args.add(new BasicNameValuePair("token", token));
		args.add(new BasicNameValuePair("app_id", confMan.getAppId()));

		String result = HttpClient.get().postRequest(confMan.getPushRegistrationUrl(), args);
		// Only the exact reply "true" counts. Any other reply, or none, leaves the flag as it was.
		if ("true".equals(result))
			PreferenceManager.get().setBoolean("registered_gcm", true);
	}
}
