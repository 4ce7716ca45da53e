// Stand-in for Signal360's SignalClient: the callbacks an app gives the Signal SDK.
package com.signal360.sdk.core;

import com.signal360.sdk.core.objects.SignalActivation;
import com.signal360.sdk.core.objects.SignalActivationRule;
import com.signal360.sdk.core.objects.SignalCodeHeard;
import com.signal360.sdk.core.objects.SignalLocation;

import java.util.List;
import java.util.Map;

public interface SignalClient {

	Boolean didHearCode(Signal signal, SignalCodeHeard signalCodeHeard);

	List<String> getBeaconTagsForConfig();

	Map<String, String> getTagsForCode(SignalCodeHeard signalCodeHeard, Map<String, String> signalConfigTags);

	void didReceiveActivations(Signal signal, List<SignalActivation> signalActivations);

	void cacheOfflineContent(Signal signal, List<SignalActivationRule> rules);

	void geoFenceEntered(SignalLocation geoFence);

	void geoFenceExited(SignalLocation geoFence);

	void geoFencesUpdated(List<SignalLocation> geoFences);

	void didStatusChange(SignalSdkStatus status);

	void didCompleteRegistration(boolean success);

	void didUpdateConfiguration(boolean success);

	void didUpdateUserData(boolean success);
}
