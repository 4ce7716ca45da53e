/*
 * Shows fan-wall comments as avatar markers on a Google map inside a fragment. On resume it looks
 * up the child map fragment once Play services report success, then requests the comments URL
 * through DataAccess with itself as listener. Results are posted to the main thread, where each
 * located comment becomes a marker whose icon is a snapshot of an inflated view holding the
 * commenter's circular avatar, and the camera is fitted to the located points. Marker-to-comment
 * and marker-to-balloon maps back the info window adapter and the click listener, which opens the
 * replies screen. mOperationRunning keeps a second load from starting until the current one ends
 * in data, an empty result or an error.
 */
package com.zalralor.devpackage.fanwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.comments.CommentsRepliesActivity;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.map.BalloonOverlayView;
import com.zalralor.models.DataRow;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FanWallMapFragment extends Fragment implements OnDataReadyListener{

	//-----------------------------------------
	//  Members
	//-----------------------------------------
	
	private SupportMapFragment mMapFragment;
	public static final String TAG = FanWallMapFragment.class.getName();
	private ConfigManager mConfMan = ConfigManager.get();
	private boolean mOperationRunning = false;
	private Bundle mArgs;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String mCategoryId;
	/**
	 * Passed to getCommentsUrl as the sort argument; onCreateView sets it to -1 before any load
	 * can start, so requests never go out with -4.
	 */
	private int mSortingType = -4;
	private String mController;
	private List<DataRow> mComments = new ArrayList<>();
	/**
	 * Filled by addMarker and read by the info window adapter and the click listener to find a
	 * marker's comment.
	 */
	private Map<Marker, DataRow> mMarkersMap = new HashMap<>();
	
	/**
	 * Balloon views built by getInfoContents, kept so the same view is returned while a marker's
	 * window is already showing.
	 */
	private Map<Marker, View> mInfoWindows = new HashMap<>();
	
	/**
	 * Marker icons keyed by avatar URL so rows sharing an avatar reuse one bitmap; as a
	 * WeakHashMap, an entry can drop out once its key string is no longer referenced elsewhere, so
	 * a hit is not guaranteed.
	 */
	private Map<String, BitmapDescriptor> mMarkersIcons = new WeakHashMap<>();
	
	//-----------------------------------------
	//  Factory
	//-----------------------------------------
	/**
	 * Get a new instance of the Fragment
	 * 
	 * @param categoryId
	 * @param controller
	 * 
	 * @return
	 */
	public static FanWallMapFragment newInstance(String categoryId, String controller){
		FanWallMapFragment fragment = new FanWallMapFragment();
		Bundle args = new Bundle();
		// These keys must match the ones read back in processExtras.
		args.putSerializable("mCategoryId", categoryId);
		args.putSerializable("controller", controller);
		fragment.setArguments(args);
		return fragment;
	}
	
	//-----------------------------------------
	//  Initialization Methods
	//-----------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mArgs = getArguments();
	}

	@Nullable @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root  = inflater.inflate(R.layout.fragment_fanwall_map, container, false);
		processExtras();
		mSortingType = -1;
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setupMapIfNeeded();
	}
	
	@Override
	public void onDestroy(){
		// Either runnable may still be queued on mHandler when the fragment is destroyed, so both
		// are switched off first.
		commentsReady.setEnabled(false);
		error.setEnabled(false);
		super.onDestroy();
	}
	
	//-----------------------------------------
    //  Setup Methods
    //-----------------------------------------

	private void processExtras(){
		if(mArgs != null){
			mCategoryId = mArgs.getString("mCategoryId");
		}

		// "0" is the default category; getComments treats it, like an empty id, as a request for
		// the app-wide wall.
		if(mCategoryId == null){
			mCategoryId = "0";
		}
		
		mController = mArgs != null ? mArgs.getString("controller", "FanWallViewController") : "FanWallViewController";
	}
	
	private void setupMapIfNeeded(){
		// Runs on every resume but does work only until the map fragment is found; if Play
		// services are missing or the child fragment is absent, mMapFragment stays null and the
		// next resume tries again.
		if(mMapFragment == null){
			int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
	
			if (checkGooglePlayServices!= ConnectionResult.SUCCESS) {
				// google play services is not available, so show the error dialog
				GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices, getActivity(), 1122 ).show();
			} else {
				mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapview);
			}

			if (mMapFragment != null) {
				getComments(false);
			}
		}
	}
	
	private void setupMap(){
		mMapFragment.getMap().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// Returning null keeps the default window frame, so the map asks getInfoContents
				// for the inner content.
				return null;
			}
			
			@Override
			public View getInfoContents(Marker marker) {
				DataRow comment = mMarkersMap.get(marker);
				View view;
				
				// A fresh balloon is built only when the window is not yet showing; otherwise the
				// cached one is returned, which is null for a marker without a comment and then
				// gives the default contents.
				if(!marker.isInfoWindowShown() && comment != null){
					BalloonOverlayView overlay = new BalloonOverlayView(getActivity(), 0);
					overlay.setData(marker, comment);
					view = overlay;
					mInfoWindows.put(marker, view);
				}
				else{
					view = mInfoWindows.get(marker);
				}
				return view;
			}
		});
		
		mMapFragment.getMap().setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				
				DataRow comment = mMarkersMap.get(marker);
				// The replies screen gets the comment's id and item id, the whole row, the comment
				// type and the controller from processExtras.
				Intent intent = new Intent(getActivity(), CommentsRepliesActivity.class);
				intent.putExtra("commentId", comment.getValue(R.string.K_GUID));
				intent.putExtra("itemId", comment.getValue(R.string.K_ITEM_ID));
				intent.putExtra("parentComment", comment);
				intent.putExtra("comment_type", "fanwall");
				intent.putExtra("controller", mController);
				startActivity(intent);
			}
		});
	}
    
	//-----------------------------------------
	//  Action Methods
	//-----------------------------------------
	private void getComments(boolean isFresh) {
		
		// While a load is in flight further calls are ignored; the flag is released only by the
		// data and error callbacks or by commentsReady.
		if(!mOperationRunning){
			operationRunning(true);
			// Existing markers are cleared here, before the request; the lookup maps are emptied
			// later in commentsReady.
			mMapFragment.getMap().clear();
			
			String fanwallId = mConfMan.getAppId();
			
			// Example: a category of "0" or empty keeps the app id; "15" replaces it.
			if(!Utils.isEmpty(mCategoryId) && !mCategoryId.equals("0")){
				fanwallId = mCategoryId;
			}
			
			String url = mConfMan.getCommentsUrl("fanwall", fanwallId, "0", mSortingType);
			if(isFresh){
				DataAccess.newInstance().getFreshData(url, AppSections.FAN_WALL, this, null);
			}
			else{
				DataAccess.newInstance().getData(url, AppSections.FAN_WALL, this);
			}
		}
	}
	
	//----------------------------------
	// Private Methods
	//----------------------------------
	private void operationRunning(boolean value){
		mOperationRunning = value;
	}
	
	//--------------------------------------
	// Data Access Callbacks
	//--------------------------------------
	@Override
	public void onDataError(Exception e) {
	    // An error with the message "Zero Records" only releases the flag, with no toast; any
	    // other error posts the error runnable to the main thread.
	    if("Zero Records".equals(e.getMessage())){
	        operationRunning(false);
	    }
	    else{
	        mHandler.post(error);
	    }
	}
    @Override
	public void onDataError(Exception e, String url) {}
	@Override
	public void onDataError(Exception e, String url, Object key) {}

    @Override
	public void onDataReady(Object data) {
	    // Map and view work happens in commentsReady, posted through mHandler on the main looper,
	    // whatever thread this callback arrives on.
	    CommentsModel model = (CommentsModel)data;


        if(!model.getData().isEmpty()){
            commentsReady.setData(data);
            mHandler.post(commentsReady);
        }
        else {
            operationRunning(false);
        }
	}
	
	@Override
	public void onDataReady(Object data, String url) {
	}
   
	@Override
	public void onDataReady(Object data, String url, Object key) {
	}

	//-----------------------------------------
    //  Async Ops
    //-----------------------------------------
    private StateCheckRunnable error = new StateCheckRunnable(){
        @Override
        public void execute(){
            operationRunning(false);
            MoroToast.makeText(R.string.no_results, Toast.LENGTH_SHORT);
        }
    };
	
	private DataReadyRunnable commentsReady = new DataReadyRunnable() {
		
		@Override
		public void execute() {
			mMarkersMap.clear();
			mInfoWindows.clear();
			mComments.clear();
			
			CommentsModel model = (CommentsModel) data;
			mComments = model.getData();
			// The bounds start inverted so the first located point replaces all four; for points
			// (10, 20) and (30, -5) they end as north 30, south 10, east 20, west -5.
			double north = -90, south = 90, east = -180, west = 180;
			LatLng lastLocation = null;
			
			mMarkersMap.clear();
			mInfoWindows.clear();
			
			BigDecimal n0 = new BigDecimal(0).setScale(2);
			BigDecimal multi = new BigDecimal(1_000_000);
			
			for (DataRow comment : mComments) {
				String lonValue;
				String latValue;
				
				try {
					lonValue = comment.getValue(R.string.K_LON);
					latValue = comment.getValue(R.string.K_LAT);
					
					// Coordinates are cut to whole millionths of a degree: "12.3456789" becomes
					// 12345678.9, intValue gives 12345678, and the point gets 12.345678.
					BigDecimal lon = new BigDecimal(lonValue).multiply(multi);
					BigDecimal lat = new BigDecimal(latValue).multiply(multi);
					LatLng point = new LatLng(lat.intValue() / 1_000_000.0, lon.intValue() / 1_000_000.0);
					
					// skip comments without a location
					if(lon.setScale(2, RoundingMode.DOWN).equals(n0) && lat.setScale(2, RoundingMode.DOWN).equals(n0)){
						continue;
					}
					
					if (point.latitude > north)
						north = point.latitude;
					if (point.latitude < south)
						south = point.latitude;
					if (point.longitude > east)
						east = point.longitude;
					if (point.longitude < west)
						west = point.longitude;
					
					// lastLocation only records that some point was located, which decides below
					// whether the camera moves.
					lastLocation = point;
					
					// A separate marker view is inflated for each row, since a pending avatar load
					// draws into that row's own view.
					final View markerView = LayoutInflater.from(getActivity()).inflate(R.layout.map_marker, null);
					int color = 
							ThemeManager.get()
							.getColor(R.string.K_TAB_INACTIVE_BG_COLOR);
					
					final TextView marker_bg = (TextView) markerView.findViewById(R.id.marker_bg);
					marker_bg.setTextColor(color);
					
					final ImageView ivAvatar = (ImageView) markerView.findViewById(R.id.avatar);
					String src = comment.getValue(R.string.K_PROFILE_IMAGE);
					
					// On a cache hit the marker is added at once; otherwise it is added only when
					// the avatar bitmap arrives, so markers can appear after this loop has
					// finished. Rows in one load that share an uncached URL each start their own
					// load.
					if(mMarkersIcons.containsKey(src)){
						BitmapDescriptor icon = mMarkersIcons.get(src);
						addMarker(point, comment, icon);
					}
					else{
					    final String avatarUrl = src;
						final LatLng tempPoint = point;
						final DataRow tempComment = comment;
						
						Glide.with(FanWallMapFragment.this)
						.load(src)
						.asBitmap()
						.centerCrop()
						.skipMemoryCache(false)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(new BitmapImageViewTarget(ivAvatar) {
						    @Override
						    protected void setResource(Bitmap resource) {
						        // The avatar is made circular in the marker view before the whole
						        // view is snapshotted into the icon.
						        RoundedBitmapDrawable circularBitmapDrawable =
						            RoundedBitmapDrawableFactory.create(getResources(), resource);
						        circularBitmapDrawable.setCircular(true);
						        ivAvatar.setImageDrawable(circularBitmapDrawable);
						        
						        setMarkerFromView(markerView, tempPoint, tempComment, avatarUrl);
						    }
						});
					}
				}
				catch (Exception e) {
				    // A row whose coordinates fail to parse, as with a missing or non-numeric
				    // value, is logged and skipped without changing the bounds.
				    L.e(TAG, "", e);
				}
			}
			
			if(lastLocation != null){
				// The 100 is the padding in pixels between the fitted bounds and the map edges.
				CameraUpdate update = CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)), 100);
				mMapFragment.getMap().animateCamera(update);
			} 
			
			// The flag is released once every row has been handled here, even though avatar loads
			// started above may still add markers afterwards.
			operationRunning(false);
		}
	};
	
	private void setMarkerFromView(View view, LatLng point, DataRow comment, String src){
		Bitmap bmp = createBitmapFromView(view.getContext(), view);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bmp);
		// Cached under the avatar URL so later rows and later loads with the same avatar take the
		// cache-hit path.
		mMarkersIcons.put(src, icon);
		addMarker(point, comment, icon);
	}
	
	private void addMarker(LatLng point, DataRow comment, BitmapDescriptor icon){
		Marker marker = mMapFragment.getMap().addMarker(new MarkerOptions()
		.position(point)
		.draggable(false)
		.title(comment.getValue(R.string.K_NICKNAME))
		.snippet(comment.getValue(R.string.K_BODY))
		.icon(icon));

		mMarkersMap.put(marker, comment);
		
		// setupMap runs with the first marker of a load, whichever row it comes from; the adapters
		// look each marker's comment up when its window opens.
		if(mMarkersMap.size() == 1){
			setupMap();
		}
	}
	
	/**
	 * The context must be an Activity, as it is cast for its window manager. The view is measured
	 * and laid out against the screen size, the bitmap takes the measured width and height, and
	 * ARGB_8888 keeps the transparent area around the round avatar.
	 */
	private static Bitmap createBitmapFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();  
		((Activity)context).getWindowManager().getDefaultDisplay() 
		         .getMetrics(displayMetrics);
		
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		view.destroyDrawingCache();
		return bitmap;
	}
}
