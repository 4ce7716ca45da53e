/*
 * Shows a list of location rows as custom markers on a Google map and fits the camera around them.
 * Rows come from the "locations" intent extra or, when that is absent or empty, from a service
 * request whose result arrives in onDataReady. Either way the list reaches the locationsReady
 * runnable through the handler. That runnable builds each marker's snippet and icon view and loads
 * an avatar with Glide, and each marker is added only when its image arrives. The info window
 * adapter, the click listener and addMarker all rely on locations and locationMarkers sharing
 * index positions.
 */
package com.zalralor.devpackage.locations;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.AppSections;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.devpackage.R;
import com.zalralor.framework.BaseActivity;
import com.zalralor.framework.DataReadyRunnable;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.map.LocationsBalloonOverlayView;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationsMapActivity extends BaseActivity {
	public static final String TAG = LocationsMapActivity.class.getName();
	private GoogleMap map;
	private SupportMapFragment mapFragment;
	/**
	 * Replaced by the intent extra in getLocations and by the runnable's data; the toggle button
	 * hands this same list to the list screen.
	 */
	private List<DataRow> locations = new ArrayList<>();
	/**
	 * Bounds update built in locationsReady; it stays null until at least one row yields usable
	 * coordinates.
	 */
	private CameraUpdate update;
	/**
	 * Kept parallel to locations, with one slot per row that is null until that row's marker is
	 * added. A row skipped for bad or 0,0 coordinates keeps a null at its index.
	 */
	private ArrayList<Marker> locationMarkers = new ArrayList<>();

	// Generated info window views, kept by marker index for reuse in the
	//     InfoWindowAdapter
	private HashMap<Integer,View> locationInfoWindows = new HashMap<>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locations_map);

		configToolBar(Utils.isEmpty(title) ? getString(R.string.locations) : title);
		addFontIconToToolBar(R.string.ic_list_style).setOnClickListener(new OnToggleClickListener());
		setupMapIfNeeded();
	}


	private void setupMapIfNeeded() {
		// Setup runs once per activity instance. onResume calls this again, so if Play services
		// were unavailable at creation, the check is retried on each resume.
		if (null == mapFragment) {
			int resultCode =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (resultCode != ConnectionResult.SUCCESS) {
				final int REQUEST_CODE = 1122;
				// mapFragment stays null here, so setup is attempted again on the next resume.
				GooglePlayServicesUtil.getErrorDialog(resultCode, LocationsMapActivity.this, REQUEST_CODE).show();
			} else {
				mapFragment = (SupportMapFragment) getSupportFragmentManager()
								.findFragmentById(R.id.mapview);
				setupMap();
				// Listeners are installed before loading starts, so map is ready whenever the
				// runnable runs.
				getLocations();
			}
		}
	}

	private void setupMap() {
		map = mapFragment.getMap();
		map.setMyLocationEnabled(true);
		map.getUiSettings().setCompassEnabled(false);
		// The camera update is computed later, once the data is ready, and applied then. While the
		// map cannot take it yet, this listener applies it on the first camera change and then
		// removes itself, so later user pans are not overridden. If no location had coordinates,
		// update is still null and the exception is only logged.
		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				try {
					map.animateCamera(update);
					map.setOnCameraChangeListener(null);
				} catch(Exception ex) {
					L.i(TAG, "", ex);
				}
			}
		});
		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				View view;
				int index = 0;
				// A marker not found in the list falls back to index 0, the first location's data.
				if(locationMarkers.contains(marker)) index = locationMarkers.indexOf(marker);
				// When the window is not yet showing, a new balloon is built and cached by index.
				// When it is already showing, the cached view is returned instead of building
				// another.
				if (!marker.isInfoWindowShown()) {
					view = new LocationsBalloonOverlayView(LocationsMapActivity.this, 0);
					((LocationsBalloonOverlayView) view).setData(marker, locations.get(index));
					locationInfoWindows.put(index, view);
				} else { // reuse the view stored when the info window was first built
					view = locationInfoWindows.get(index);
				}

				return view;
			}

		});
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Clicks on markers not in the list are ignored. The row's K_ID goes to the detail
				// screen as "guid", and an empty id shows a toast instead.
				if(locationMarkers.contains(marker)) {
					int index = locationMarkers.indexOf(marker);
					String localeId = locations.get(index).getValue(R.string.K_ID);
					if(!Utils.isEmpty(localeId)) {
						Intent intent = new Intent(context, LocationsDetailActivity.class);
						intent.putExtra("guid", localeId);
						startActivity(intent);
					} else {
						MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
					}
				}
			}
		});

	}


	@Override
	protected void onResume() {
		super.onResume();
		setupMapIfNeeded();
	}


	@Override
	protected void onDestroy() {
		// Posted runnables may still be queued on the handler, so they are switched off before the
		// data they use is cleared.
		locationsReady.setEnabled(false);
		empty.setEnabled(false);

		locationMarkers.clear();
		if(locations != null)
			locations.clear();
		locationInfoWindows.clear();
		super.onDestroy();
	}


	private void getLocations() {
		// Markers and cached windows from an earlier load are dropped so indices start fresh.
		locationMarkers.clear();
		locationInfoWindows.clear();

		if(getIntent().getExtras() != null)
			locations = (List<DataRow>) getIntent().getExtras().getSerializable("locations");

		// categoryId and confMan are inherited. This activity is passed as the callback for the
		// request.
		if(locations == null || locations.size() == 0) {
			serviceUrl = confMan.getLocationsUrl(null, null, categoryId);
			DataAccess.newInstance().getData(serviceUrl, AppSections.LOCATIONS, this);
		} else {
			locationsReady.setData(locations);
			handler.post(locationsReady);
		}
	}


	@Override
	public void onDataReady(Object data) {
		// This local shadows the field. The field is replaced only when locationsReady runs, so an
		// empty result leaves the old list in place.
		List<DataRow> locations = ((LocationsModel) data).getData();
		locationsReady.setData(locations);

		if (!locations.isEmpty())
			handler.post(locationsReady);
		else
			handler.post(empty);
	}

	//--------------- HANDLERS --------------------//
	private StateCheckRunnable empty = new StateCheckRunnable() {
		@Override
		public void execute() {
			MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
		}
	};

	private DataReadyRunnable locationsReady = new DataReadyRunnable() {
		public void execute() {
			locations = (List<DataRow>) data;
			// Starting each one at the opposite extreme makes the first coordinate replace both.
			double latMax = -90;
			double latMin = 90;
			double lonMax = -180;
			double lonMin = 180;


			LatLng coord0 = null;
			LatLng coord;

			BigDecimal defaultCoord = new BigDecimal(0).setScale(2);
			BigDecimal multiplyVal = new BigDecimal(1E6);

			// Clearing the map and both lists first lets the runnable run again without duplicate
			// markers or stale indices.
			locationMarkers.clear();
			locationInfoWindows.clear();
			map.clear();

			for(DataRow location : locations) {
				// The placeholder is added first so this row's slot exists even if parsing below
				// throws or the row is skipped. addMarker later swaps it for the real marker.
				locationMarkers.add(null);

				try {
					// The snippet holds the address, then the city with an optional ", state  "
					// before the postal code, then an optional phone line. A null address makes
					// trim throw, and the row is skipped.
					StringBuffer locationBody = new StringBuffer(location.getValue(R.string.K_ADDRESS).trim()).append("\n");
					locationBody.append(location.getValue(R.string.K_CITY));
					//check for meaningful state for pretty representation
					String state=location.getValue(R.string.K_STATE);
					if(!Utils.isEmpty(state)) { locationBody.append(", ").append(state).append("  "); }
					locationBody.append(location.getValue(R.string.K_POSTAL_CODE));
					String phone = location.getValue(R.string.K_PHONE);
					if(!Utils.isEmpty(phone)) locationBody.append("\n").append(phone);


					String strLon = location.getValue(R.string.K_LON);
					String strLat = location.getValue(R.string.K_LAT);

					// Scaling by 1E6 and then truncating with intValue keeps six decimals. For
					// example, "40.7128" gives 40712800, which gives 40.7128. A missing or
					// non-numeric coordinate throws, and the catch below skips that row.
					BigDecimal lon = new BigDecimal(strLon).multiply(multiplyVal);
					BigDecimal lat = new BigDecimal(strLat).multiply(multiplyVal);

					// Only a longitude that truncates to 0.00 after scaling leads on to the
					// latitude check. For example, "0.0" gives 0.00 and is checked, while "0.5"
					// gives 500000.00 and is kept.
					BigDecimal curVal = lon.setScale(2, RoundingMode.DOWN);

					// locations at 0,0 get no marker
					if(curVal.equals(defaultCoord)) {
						BigDecimal curLat = lat.setScale(2, RoundingMode.DOWN);
						if (curLat.equals(defaultCoord)) {
							continue;
						}
					}

					// Truncation is toward zero. For example, "-73.9999999" scales to -73999999.9,
					// truncates to -73999999 and maps to -73.999999.
					final LatLng fCoord = coord = new LatLng(lat.intValue() / 1E6, lon.intValue() / 1E6);

					// Each kept coordinate widens the bounding box. A single location gives a box
					// whose corners are equal.
					if (coord.latitude > latMax)
						latMax = coord.latitude;
					if (coord.latitude < latMin)
						latMin = coord.latitude;
					if (coord.longitude > lonMax)
						lonMax = coord.longitude;
					if (coord.longitude < lonMin)
						lonMin = coord.longitude;

					// coord0 only records that some row produced a coordinate, and it gates the
					// camera update below.
					if (coord0 == null)
						coord0 = fCoord;


					// Each row inflates its own view, because that view is drawn to a bitmap
					// later, after its image loads.
					final View markerView = LayoutInflater.from(LocationsMapActivity.this).inflate(R.layout.map_marker, null);
					((FontIcon) markerView.findViewById(R.id.marker_bg))
							.setTypeface(Typeface.createFromAsset(App.get().getAssets(), "fonts/iconfont.ttf"));
					((FontIcon) markerView.findViewById(R.id.marker_bg)).setTextColor(ThemeManager
							.get().getColor(R.string.K_TAB_INACTIVE_BG_COLOR));
					final ImageView ivAvatar = (ImageView) markerView.findViewById(R.id.avatar);

					String imageUrl = location.getValue(R.string.K_ICON_IMGURL);
					Object image  = imageUrl;
					// Rows without an icon URL load the bundled default image, so every row with
					// coordinates still goes through Glide.
					if (Utils.isEmpty(imageUrl))
						image = R.drawable.default_image;
					Glide.with(LocationsMapActivity.this).load(image)
							.asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(new BitmapImageViewTarget(ivAvatar) {
								@Override
								protected void setResource(Bitmap resource) {
									// This runs when Glide delivers the bitmap. The avatar is made
									// circular, then the whole marker view is drawn into the icon.
									// Markers therefore appear as images arrive, not in row order.
									RoundedBitmapDrawable resourceDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
									resourceDrawable.setCircular(true);
									ivAvatar.setImageDrawable(resourceDrawable);

									setMarkerFromView(markerView, fCoord, location, locationBody.toString());
								}
							});
				} catch (Exception e) {
					// A failure while parsing or building a row is only logged. The row keeps its
					// null slot and the loop goes on.
					L.e(TAG, "", e);
				}
			}
			if(coord0 != null) {
				try {
					LatLngBounds mapBounds = new LatLngBounds(new LatLng(latMin, lonMin), new LatLng(latMax, lonMax));
					update = CameraUpdateFactory.newLatLngBounds(mapBounds, 100);
					map.animateCamera(update);
					map.setOnCameraChangeListener(null);

				} catch (Exception e) {L.i(TAG, e.getMessage());}
			}
		}
	};


	private class OnToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(context, LocationsListActivity.class);
			Bundle bundle = new Bundle();
			// The current list travels as a Serializable extra with fromMap set. Calling finish
			// makes the two screens replace each other instead of stacking.
			bundle.putSerializable("locations", (Serializable) locations);
			bundle.putBoolean("fromMap", true);
			intent.putExtras(bundle);
			intent.putExtra("title", title);
			startActivity(intent);
			finish();
		}
	}

	private void setMarkerFromView (View customMarkerView, LatLng coord, DataRow location, String markerSnippet) {
		// This is called from the Glide callback after the avatar is set, so the snapshot includes
		// it.
		Bitmap bitmapMarker = getBitmapFromView(customMarkerView);

		BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(bitmapMarker);

		addMarker(coord, location, markerIcon, markerSnippet);
	}

	private void addMarker(LatLng coord, DataRow location, BitmapDescriptor markerIcon, String markerSnippet) {
		Marker marker = map.addMarker(new MarkerOptions()
				.position(coord)
				.draggable(false)
				.title(location.getValue(R.string.K_NAME))
				.snippet(markerSnippet)
				.icon(markerIcon));
		// The slot is found with indexOf on locations, which gives the first equal row. Calling
		// remove(int) and then add(int, ...) keeps the list length and the other rows' indices
		// unchanged.
		locationMarkers.remove(locations.indexOf(location));
		locationMarkers.add(locations.indexOf(location), marker);
	}

	// Convert a view to bitmap
	public static Bitmap getBitmapFromView(View view) {
		// UNSPECIFIED lets the view take its natural size, and layout then places it at 0,0 with
		// that size. A view measuring zero in either dimension makes createBitmap throw.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(returnedBitmap);
		view.draw(canvas);
		return returnedBitmap;
	}

}
