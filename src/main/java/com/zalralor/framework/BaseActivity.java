/*
 * Common base for the app's activities. onCreate runs init, which captures the intent extras and
 * fetches the app context, config and preference singletons before any subclass code continues.
 * Pause and resume are forwarded to the ad network when one was created, and to the Signal SDK
 * when config enables it and the user accepted it. Toolbar helpers build or restyle the toolbar
 * view found in each layout. The data-listener and Signal client callbacks have default bodies
 * that return null or 0 or do nothing, so subclasses override only the ones they use.
 */
package com.zalralor.framework;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.adnetwork.AdNetworkHelper;
import com.zalralor.adnetwork.IAdNetwork;
import com.zalralor.app_57379.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ViewBuilder;
import com.signal360.sdk.core.Signal;
import com.signal360.sdk.core.SignalClient;
import com.signal360.sdk.core.SignalSdkStatus;
import com.signal360.sdk.core.objects.SignalActivation;
import com.signal360.sdk.core.objects.SignalActivationRule;
import com.signal360.sdk.core.objects.SignalCodeHeard;
import com.signal360.sdk.core.objects.SignalLocation;
import com.signal360.sdk.ui.SignalUIClient;
import com.signal360.sdk.ui.activities.SignalContentNavigatorActivity;
import com.signal360.sdk.ui.activities.SignalContentWebViewActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base class for all activities to subclass
 */
public abstract class BaseActivity extends AppCompatActivity implements
		OnDataReadyListener, SignalClient, SignalUIClient {

	private static String TAG = BaseActivity.class.getSimpleName();
	protected Context context;

	protected final String ON_REFRESH_KEY ="ON_REFRESH_KEY";
	protected final String FRAGMENT_POSITION_KEY="FRAGMENT_POSITION_KEY";
	
	protected String itemId;
	protected boolean isPaused;
	protected String controller;
	protected String commentType = "";
	protected ConfigManager confMan;
	protected PreferenceManager prefMan;
	protected View toolbar;
	protected String serviceUrl;
	protected Handler handler = new Handler();
	protected ArrayList<View> toolbarButtons = new ArrayList<View>();
	protected String title;

	protected Bundle extras;
	protected String categoryId;
	protected ViewGroup header;
	protected String imageUrl;
	
	protected RelativeLayout progress;

	protected boolean initialized;
	protected String initiator;	
	/**
	 * Posted by onDataError(Exception) through handler, so the progress overlay is hidden on the
	 * handler's thread. It does nothing when progress was never assigned.
	 */
	protected StateCheckRunnable error = new StateCheckRunnable() {
		
		@Override
		public void execute() {
			if (progress != null) progress.setVisibility(View.GONE);
			
			
		}
	};
	private IAdNetwork adNetwork;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	protected void onPause() {
		L.d(TAG, Strings.build("onPause() for ", getClass().getSimpleName()));
		super.onPause();
		isPaused = true;

		if (adNetwork != null)
			adNetwork.pause();

		// Signal is told about pause only when Signal360 is enabled and the accepted_signal
		// preference is true. Resume and permission results use the same test, so the calls stay
		// paired.
		if (null != confMan && confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal"))
			Signal.get().onActivityPause(this);
	}

	@Override
	protected void onResume() {
		L.d(TAG, Strings.build("onResume() for ", getClass().getSimpleName()));
		super.onResume();
		isPaused = false;

		if (adNetwork != null)
			adNetwork.resume();

		// Paired with the background check in onStop, so App sees each activity becoming visible
		// and stopping.
		App.applicationToForegroundCheck();
		
		if (null != confMan && confMan.isSignal360Enabled() && prefMan.getBoolean("accepted_signal"))
			Signal.get().onActivityResume(this);
	}

	@Override
	protected void onStop() {
		L.d(TAG, Strings.build("onStop() for ", getClass().getSimpleName()));
		super.onStop();
		App.applicationToBackgroundCheck();
	}

	protected void requestAd() {
		if (adNetwork != null)
			adNetwork.requestAd();
	}

	protected void initAdNetwork() {
		adNetwork = AdNetworkHelper.getAdNetwork(this);
	}

	/**
	 * Because onCreate calls this first, extras, confMan and prefMan are set by the time a
	 * subclass's onCreate returns from super.
	 */
	protected void init() {
		processExtras();
		context = App.get();
		confMan = ConfigManager.get();
		prefMan = PreferenceManager.get();
	}

	/**
	 * Process all the extras that we might use
	 */
	protected void processExtras() {
		// Reads guid, initiator, mCategoryId and title. With no extras, itemId, initiator and
		// title stay null. A present bundle without a title gives an empty title, and categoryId
		// falls back to "0" in every case.
		extras = getIntent().getExtras();
		if(extras != null) {
			itemId = extras.getString("guid");
			initiator = extras.getString("initiator");
		}
		if (extras != null) {
			categoryId = extras.getString("mCategoryId");
			title = extras.getString("title");
			if (title == null)
				title = "";
		}
		if(categoryId == null)
			categoryId = "0";
	}

	@Override
	protected void onDestroy() {
		// The error runnable may still be queued on handler from onDataError; it is switched off
		// as the activity goes away.
		error.setEnabled(false);
		super.onDestroy();
	}


	@Override
	public void onDataError(Exception e) {
		// Only this overload reacts; the other data callbacks below are empty, and subclasses
		// override the ones they need.
		handler.post(error);
	}

	/**
	 * Looks the toolbar up again on each call, so calling it later, as changeTitle does, rebuilds
	 * the toolbar with the new title.
	 */
	protected void configToolBar(String pTitle) {
		toolbar = findViewById(R.id.toolbar);
		ViewBuilder.toolBar(toolbar, pTitle, this);
	}
	
	protected void initToolBar(){
		toolbar = findViewById(R.id.toolbar);
		ViewBuilder.toolBar(toolbar, "", this);
	}
	
	protected void hideToolbarBackBtn(){
		ViewBuilder.hideToolbarBackBtn(toolbar);
	}

	/**
	 * Does nothing until configToolBar or initToolBar has set toolbar.
	 */
	protected void setToolbarValue(String value) {
		if (toolbar != null) {
			TextView titleTxt = (TextView) toolbar.findViewById(R.id.toolbar_title);
			titleTxt.setText(value);
		}
	}

	protected void configToolBar() {
		configToolBar(title);
	}
	
	/**
	 * Returns null until the toolbar has been set.
	 */
	protected TextView getTitleTextView(){
		TextView titleText = null;
		if(toolbar != null)
			titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
		return titleText;
	}

	/**
	 * Records the new view in toolbarButtons; addFontIconToToolBar below adds the same kind of
	 * icon without recording it.
	 */
	public View addIconToToolBar(int stringXmlResource) {
		View view = ViewBuilder.addFontIconToToolBar(toolbar, stringXmlResource);
		toolbarButtons.add(view);
		return view;
	}
	
	protected View addTextButtonToToolBar(int stringXmlResource){
		View view = ViewBuilder.addTextIconToToolBar(toolbar, stringXmlResource);
		toolbarButtons.add(view);
		return view;
	}

	/**
	 * When the flag is true, the button text takes the theme's action panel icon colour.
	 */
	protected View addTextButtonToToolBar(int stringXmlResource, boolean shouldCollapseDetailsScreen){
		View view = addTextButtonToToolBar(stringXmlResource);
		if(shouldCollapseDetailsScreen) {
			TextView tv = (TextView) view.findViewById(R.id.text_toolbar_button);
			tv.setTextColor(ThemeManager.get().getColor(R.string.K_ACTION_PANEL_ICON_COLOR));
		}
		return view;
	}
	
	/**
	 * Acts only when the layout has a background_image view. Glide loads the theme's launcher
	 * background URL as a centre-cropped bitmap, shows default_image on error, and keeps memory
	 * and full disk caching.
	 */
	public void initBackground() {
		ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (null != backgroundImage) {
			backgroundImage.setVisibility(View.VISIBLE);
			ThemeManager mgr = ThemeManager.get();
			String url = mgr.getBackgroundUrl(R.string.K_LAUNCHER_BG);
			
			Glide.with(this).load(url).asBitmap().centerCrop()
					.error(R.drawable.default_image)
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(backgroundImage);
		}

	}


	@Override
	public void onDataError(Exception e, String type) {
		// do nothing

	}

	@Override
	public void onDataReady(Object data) {
		// do nothing
		
	}

	@Override
	public void onDataReady(Object data, String tag) {
		// do nothing
		
	}

	@Override
	public void onDataReady(Object data, String tag, Object cookie) {
		// do nothing
	}

	@Override
	public void onDataError(Exception e, String tag, Object cookie) {
		// do nothing
	}

	protected void initConfigManager() {
		this.confMan = ConfigManager.get();
		if (confMan == null)
			confMan = ConfigManager.get();
	}

	protected View addFontIconToToolBar(int fontIconResource){
		return ViewBuilder.addFontIconToToolBar(toolbar, fontIconResource);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded to Signal under the same enabled-and-accepted test, along with the messages
		// explaining the location and microphone permissions.
		if (null != confMan && confMan.isSignal360Enabled()
				&& prefMan.getBoolean("accepted_signal"))
			Signal.get().onRequestPermissionsResult(this, requestCode, permissions, grantResults, "Signal Sample uses your location to deliver additional content.", "Signal Sample uses your microphone to deliver additional content.");
	}

	/**
	 * From here down are the Signal UI and core client callbacks. Apart from the two header
	 * decorators, their defaults return null or 0 or do nothing.
	 */
	public View getContentNavigatorRowView(View convertView, ViewGroup parent,
										   SignalActivation signalActivation) {
		return null;
	}

	public void decorateContentNavigatorActivity(SignalContentNavigatorActivity signaContentNavigatorActivity) {
		// Here we can decorate the Content Navigator page according to our branding
		
		// Decorate header
		View viewHeader = signaContentNavigatorActivity.findViewById(R.id.signal_content_navigator_header);
		// Colours the Signal content navigator header with the theme's navigation bar colour;
		// decorateContentWebViewActivity does the same for the web view header.
		viewHeader.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
	}

	public JSONObject decorateCard(JSONObject cardJson) {
		return null;
	}

	public Boolean canActivateContent(SignalActivation signalActivation) {
		return null;
	}

	/**
	 * Decorate the notification Intent for PUSH
	 */
	public Intent decorateNotificationIntent(Intent intent) {
		return null;
	}
	
	/**
	 * Decorate the notification for PUSH
	 */
	public Notification decorateNotification(Notification notification) {
		return null;
	}

	public void decorateContentWebViewActivity(
			SignalContentWebViewActivity signalContentWebViewActivity) {
		// Decorate header
		View viewHeader = signalContentWebViewActivity.findViewById(R.id.signal_content_web_view_header);
		viewHeader.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
	}

	/**
	 * Returns 0, so no icon resource is supplied for notifications unless a subclass overrides
	 * this.
	 */
	public int getNotificationIconResourceId() {
		return 0;
	}

	public Boolean canDeleteListCard(SignalActivation signalActivation) {
		return null;
	}

	public String willExpandSplashCard(SignalActivation signalActivation, String pHtml) {
		return null;
	}

	public void didCloseSplashCard(SignalActivation signalActivation, boolean haveCopy) {
		
	}

	// SignalApi callbacks

	public Boolean didHearCode(Signal signal, SignalCodeHeard signalCodeHeard) {
		return null;
	}

	public List<String> getBeaconTagsForConfig() {
		return null;
	}

	public Map<String, String> getTagsForCode(SignalCodeHeard signalCodeHeard,
			Map<String, String> signalConfigTags) {
		return null;
	}

	public void didReceiveActivations(Signal signal,
			List<SignalActivation> signalActivations) {
		
	}

	public void cacheOfflineContent(Signal signal, List<SignalActivationRule> rules) {
		
	}

	public void geoFenceEntered(SignalLocation geoFence) {
		
	}

	public void geoFenceExited(SignalLocation geoFence) {
		
	}

	public void geoFencesUpdated(List<SignalLocation> geoFences) {
		
	}

	public void didStatusChange(SignalSdkStatus status) {
		
	}

	public void didCompleteRegistration(boolean success) {
		
	}

	public void didUpdateConfiguration(boolean success) {
		
	}

	public void didUpdateUserData(boolean success) {
		
	}

}
