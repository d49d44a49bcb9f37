/*
 * Shows nearby users as bitmap markers on a Google map, with a title-bar toggle to a list of the
 * same users. When the camera target moves past a distance threshold, a nearby-users request is
 * sent, and its results go through addUser into allUsers and the two marker lookup maps. Once the
 * map has been centered on the device's last known location and users are loaded, an overlay can
 * dim the map and offer to follow the highlighted users. Dismissing the overlay turns gestures and
 * the title button back on. The activity also observes the controller so it can redraw its own
 * marker when user data arrives.
 */
package com.valvobex.features.radar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexLocation;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexControllerObserver;
import com.valvobex.events.ValvobexEventLogger;
import com.valvobex.features.ValvobexFeatureActivity;
import com.valvobex.features.ValvobexTitleBar;
import com.valvobex.features.profile.ValvobexProfileActivity;
import com.valvobex.features.profile.ValvobexUserAdapter;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.general.ValvobexUserIdentifier;
import com.valvobex.service.ValvobexAgent;
import com.valvobex.utils.ValvobexActionUtils;
import com.valvobex.utils.ValvobexDisplayUtils;
import com.valvobex.utils.ValvobexImageRepositoryListener;
import com.valvobex.utils.ValvobexLocationUtils;
import com.valvobex.utils.ValvobexLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ValvobexRadarActivity extends ValvobexFeatureActivity implements ValvobexControllerObserver {
	protected ValvobexAgent valvobexAgent = new ValvobexAgent();
	/**
	 * Minimum move of the camera target, as measured by calculateDistance, before another
	 * nearby-users request is sent.
	 */
	private final Double DISTANCE_CHANGE = 0.5;
	private SupportMapFragment mapFragment;
	private ViewGroup markerLayout;
	protected boolean userIsPanning;
	/**
	 * Set only once centerMap finds a location; displayRadarOverlay will not show anything until
	 * it is true.
	 */
	private boolean mapEverCentered;
	private ValvobexLocation valvobexLocation;
	private ValvobexTitleBar titleBar;
	protected ListView listView;
	protected ValvobexUserAdapter adapter;
	protected boolean isList = false;
	/**
	 * Every user added so far, used for the list and the overlay; as a HashSet it collapses users
	 * that are equal.
	 */
	private Set<ValvobexUser> allUsers = new HashSet<ValvobexUser>();
	/**
	 * isInOverlay is true while the overlay is on screen; overlayDismissed stops it from coming
	 * back for the rest of this activity's life.
	 */
	private boolean isInOverlay = false;
	private boolean overlayDismissed = false;
	/**
	 * Center used for the last nearby-users request; null until the first camera change.
	 */
	protected LatLng mapCenter;
	/**
	 * Inverse lookups between markers and users; every add and remove below updates both so they
	 * stay in step.
	 */
	private HashMap<Marker, ValvobexUser> markerUserMap = new HashMap<Marker, ValvobexUser>();
	private HashMap<ValvobexUser, Marker> userMarkerMap = new HashMap<ValvobexUser, Marker>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ValvobexResources.getResourceId("layout/valvobex_radar"));
		ValvobexController.registerObserver(this);
		ValvobexEventLogger.instance.addFeatureViewedEvent("radar");
		titleBar = initTitleBar("radar", "Radar");
		mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(ValvobexResources.getResourceId("id/valvobexRadarMapFragment")));
		((ImageView) titleBar.findViewById(ValvobexResources.getResourceId("id/valvobexTitleIcon"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_list_icon"));
		View toggleButton = findViewById(ValvobexResources.getResourceId("id/valvobexTitleRightButton"));
		toggleButton.setVisibility(View.VISIBLE);
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isList = !isList;
				if (isList) {
					findViewById(ValvobexResources.getResourceId("id/valvobexRadarMapLayout")).setVisibility(View.GONE);
					findViewById(ValvobexResources.getResourceId("id/valvobexRadarListLayout")).setVisibility(View.VISIBLE);
					((ImageView) titleBar.findViewById(ValvobexResources.getResourceId("id/valvobexTitleIcon"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_radar_icon"));
					// The list is a snapshot of allUsers taken at the moment of switching, without
					// own and anonymous users; users that arrive later only show up after toggling
					// again.
					List<ValvobexUser> users = new ArrayList<ValvobexUser>();
					for (ValvobexUser user : allUsers) {
						if (!user.isMe() && !user.isAnonymous())
							users.add(user);
					}
					users.remove(ValvobexPreferences.instance.user);
					adapter.setUsers(users);
					adapter.notifyDataSetChanged();
				} else {
					findViewById(ValvobexResources.getResourceId("id/valvobexRadarMapLayout")).setVisibility(View.VISIBLE);
					findViewById(ValvobexResources.getResourceId("id/valvobexRadarListLayout")).setVisibility(View.GONE);
					((ImageView) titleBar.findViewById(ValvobexResources.getResourceId("id/valvobexTitleIcon"))).setImageResource(ValvobexResources.getResourceId("drawable/valvobex_list_icon"));
				}
			}
		});
		// Inflated once with no parent and reused as the template for every marker bitmap.
		markerLayout = (ViewGroup) getLayoutInflater().inflate(ValvobexResources.getResourceId("layout/valvobex_radar_item"), null);
		// Starts with no users; setUsers fills it when the list view is shown.
		adapter = new ValvobexUserAdapter(null, this);
		this.adapter.setDisplayCity(true);
		this.adapter.setDisplayDistance(true);
		this.adapter.setDisplayFollowers(false);
		listView = (ListView) findViewById(ValvobexResources.getResourceId("id/valvobexList"));
		listView.setAdapter(adapter);
		
		mapFragment.getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){
			@Override
			public void onCameraChange(CameraPosition arg0) {
				LatLng mapTarget = mapFragment.getMap().getCameraPosition().target;
				// The first camera change always sends a request because mapCenter is null; after
				// that, only a move farther than DISTANCE_CHANGE from the last request center
				// sends one.
				if (mapCenter == null || ValvobexLocationUtils.calculateDistance(mapCenter, mapTarget) > DISTANCE_CHANGE) {
					mapCenter = mapTarget;
					getNearbyUsers(mapCenter.longitude, mapCenter.latitude);
				}
				float zoomLevel = mapFragment.getMap().getCameraPosition().zoom;
				// When the zoom limit is on and zoom is past 10, the camera is animated back to
				// zoom 10 over 100 ms, centered on mapCenter rather than on the current target.
				if (ValvobexPreferences.instance.applicationData.limitRadarZoom && zoomLevel > 10f){
					mapFragment.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 10f), 100, null);
				}
			}
		});
		
		mapFragment.getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
			public boolean onMarkerClick(Marker marker) {
				// Returning true consumes the click, so the map skips its default marker
				// behaviour; only anonymous markers of other users return false.
				boolean retval = true;
				ValvobexUser user = markerUserMap.get(marker);
				// Anonymous other users get no action, your own anonymous marker prompts sign-in,
				// and any signed-in user opens a profile with request code 101.
				if (user.isAnonymous() && !user.isMe())
					retval = false;
				else if(user.isAnonymous() && user.isMe())
					ValvobexDisplayUtils.displaySignInDialog(ValvobexRadarActivity.this, getString(ValvobexResources.getResourceId("string/valvobex_text_sign_in_action_radar")));
				else {
					Intent i = new Intent(ValvobexRadarActivity.this, ValvobexProfileActivity.class);
					i.putExtra("user", new ValvobexUserIdentifier(user));
					ValvobexRadarActivity.this.startActivityForResult(i, 101);
				}
					
				return retval;
			}
		});
		// The startup location is kept in the field, and onResume reuses it to place your own
		// marker.
		valvobexLocation = centerMap(false);
		if (valvobexLocation != null)
			displaySelf(valvobexLocation); 
		findViewById(ValvobexResources.getResourceId("id/valvobexRadarMapCenter")).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				centerMap(true);				
			}
		});
		
		findViewById(ValvobexResources.getResourceId("id/scringoRadarOverlay2")).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismissOverlay();
			}
		});
		
		// Unlike the other overlay button, this one stores dontShowRadarOverlay, so the overlay
		// stays off in later sessions as well.
		findViewById(ValvobexResources.getResourceId("id/scringoRadarOverlay1")).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ValvobexPreferences.instance.dontShowRadarOverlay = true;
				ValvobexPreferences.instance.write();
				dismissOverlay();
			}
		});
	}

	/**
	 * Writes the location onto the shared preferences user before adding it, so your own marker is
	 * drawn at that position.
	 */
	private void displaySelf(ValvobexLocation valvobexLocation) {
		if (ValvobexPreferences.instance.user != null){
			ValvobexPreferences.instance.user.location = valvobexLocation;
			addUser(ValvobexPreferences.instance.user);
		}
	}

	/**
	 * The request is asynchronous. The progress bar is shown right after it is sent and hidden
	 * when the users arrive, and that work is posted to the UI thread because it touches the map
	 * and views.
	 */
	protected void getNearbyUsers(double longitude, double latitude) {
		ValvobexProtocolWrapper ew = new ValvobexProtocolWrapper(new ValvobexEventListener(){
			@Override
			public void gotUsers(final List<ValvobexUser> users) {
				ValvobexRadarActivity.this.runOnUiThread(new Runnable(){
					public void run() {
						for (ValvobexUser user : users)
							addUser(user);
						ValvobexDisplayUtils.setProgressBar(ValvobexRadarActivity.this, false);
						// Checked again after each batch, since allUsers may only now be
						// non-empty.
						displayRadarOverlay();
					}
				});
			}
		});
		ew.getNearbyUsers(longitude, latitude, getMapApproxSize());
		ValvobexDisplayUtils.setProgressBar(this, true);
	}

	private void displayRadarOverlay() {
		// Every condition must hold: a signed-in user, the overlay not turned off, the map already
		// centered, not yet dismissed, and at least one user loaded.
		if (ValvobexPreferences.instance.user != null && !ValvobexPreferences.instance.user.isAnonymous() && !ValvobexPreferences.instance.dontShowRadarOverlay && mapEverCentered && !overlayDismissed && allUsers.size() != 0){
			// Returns null when no eligible user is visible, and in that case nothing on screen
			// changes.
			final ValvobexRadarOverlay.BackgroundResponse overlayResp = ValvobexRadarOverlay.createBackground(this, mapFragment, allUsers);
			if (overlayResp != null){
				isInOverlay = true;
				// Gestures are turned off because the overlay bitmap was drawn from the current
				// projection; moving the map would shift the markers away from their cutouts.
				mapFragment.getMap().getUiSettings().setAllGesturesEnabled(false);
				findViewById(ValvobexResources.getResourceId("id/valvobexTitleRightButton")).setEnabled(false);
				findViewById(ValvobexResources.getResourceId("id/valvobexRadarOverlayLayout")).setVisibility(View.VISIBLE);
				findViewById(ValvobexResources.getResourceId("id/valvobexRadarMapCenter")).setVisibility(View.GONE);
				ImageView overlayIV = (ImageView) findViewById(ValvobexResources.getResourceId("id/valvobexRadarOverlay"));
				
				String title, action;
				// One user gets a singular title and a follow text with that user's name;
				// otherwise the count is formatted into both, for example 3 for three users.
				if (overlayResp.users.size() == 1){
					title = getString(ValvobexResources.getResourceId("string/valvobex_text_radar_one_to_follow_message"));
					action = String.format(getString(ValvobexResources.getResourceId("string/valvobex_text_radar_follow_one_message")), ValvobexDisplayUtils.getDisplayName(overlayResp.users.get(0)));
				}
				else{
					title = String.format(getString(ValvobexResources.getResourceId("string/valvobex_text_radar_many_to_follow_message")), overlayResp.users.size());
					action = String.format(getString(ValvobexResources.getResourceId("string/valvobex_text_radar_follow_many_message")), overlayResp.users.size());
				}
				Button followButton = (Button) findViewById(ValvobexResources.getResourceId("id/valvobexFollow"));
				followButton.setText(action);
				followButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Follows exactly the users highlighted when the overlay was built, not
						// users added later.
						ValvobexActionUtils.followUsers(overlayResp.users);
						dismissOverlay();
					}
				});
				((TextView)findViewById(ValvobexResources.getResourceId("id/valvobexRadarOverlayTitle"))).setText(title);
				overlayIV.setImageBitmap(overlayResp.bitmap);
			}
		}
	}

	/**
	 * Takes the smaller of the visible width and height in degrees, divides by 10 and scales by
	 * 1e6. For example, a 0.5 degree span gives 0.05 * 1e6 = 50000. A zero-size region, such as
	 * one not yet laid out, falls back to 20000.
	 */
	private long getMapApproxSize() {
		VisibleRegion bounds = mapFragment.getMap().getProjection().getVisibleRegion();
		double width = Math.abs(bounds.latLngBounds.southwest.longitude - bounds.latLngBounds.northeast.longitude);
		double height = Math.abs(bounds.latLngBounds.southwest.latitude - bounds.latLngBounds.northeast.latitude);
		double size = Math.min(width, height);
		if (size == 0)
			return 20000L;
		return (long) ((size / 10.0) * 1e6);
	}

	/**
	 * Tries the last GPS fix first and then the network fix. With neither, it returns null and
	 * leaves the camera alone. It zooms to 12 over 1000 ms; with limitRadarZoom on, the camera
	 * listener then pulls it back to 10.
	 */
	private ValvobexLocation centerMap(boolean userGenerated) {
		ValvobexLocation valvobexLocation = null;
		LatLng latLng = null;
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE); 
        if (locationManager != null){
			Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
			if (loc == null)
				loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null){
				latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
				mapFragment.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f), 1000, null);
				// Must be set before displayRadarOverlay, which checks this flag.
				mapEverCentered = true;
				displayRadarOverlay();
				valvobexLocation = new ValvobexLocation();
				valvobexLocation.latitude = loc.getLatitude();
				valvobexLocation.longitude = loc.getLongitude();
			}
        }
        
        return valvobexLocation;
	}

	/**
	 * Users or ids that are null are ignored. A user with no marker gets one; a known user is only
	 * redrawn when it has a location and its id does not start with "test".
	 */
	private void addUser(ValvobexUser user) {
		if (user == null || user.userId == null)
			return;
		// If an equal user is already in the set, the stored instance stays and this one is not
		// added.
		allUsers.add(user);
		
		if (!userMarkerMap.containsKey(user))
			addUserMarker(user);
		else{
			if (!user.userId.startsWith("test")){
				if (user.location != null)
					updateUserMarker(user);
			}
		}
	}

	/**
	 * If the user has no location now, the old marker is removed and no new one is added.
	 */
	private void updateUserMarker(ValvobexUser user) {
		removeUserMarker(user);
		addUserMarker(user);
	}
	
	/**
	 * Removes the marker from the map and from both lookups together, keeping them inverse.
	 */
	private void removeUserMarker(ValvobexUser user) {
		Marker item = this.userMarkerMap.get(user);
		if (item != null){
			item.remove();
			this.userMarkerMap.remove(user);
			this.markerUserMap.remove(item);
		}
	}

	/**
	 * Nothing is added when the user has no location or the map is not available, so such a user
	 * stays without a marker.
	 */
	private void addUserMarker(ValvobexUser user){
		if (user != null && user.location != null){
			Bitmap image = loadBitmapForUser(user);
			LatLng position = new LatLng(user.location.latitude, user.location.longitude);
			MarkerOptions options = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromBitmap(image));
			GoogleMap map = mapFragment.getMap();
			if (map != null){
				Marker marker = map.addMarker(options);
				this.userMarkerMap.put(user, marker);
				this.markerUserMap.put(marker, user);
			}
		}
	}
		
	/**
	 * Sets the shared markerLayout to one of three variants (signed-in, own anonymous, other
	 * anonymous), then measures, lays out and draws it into a new bitmap. Since the layout is
	 * shared, each bitmap must be rendered before the layout is set up for the next user. For
	 * signed-in users the photo is fetched asynchronously, and when it arrives the marker is
	 * rebuilt through updateUserMarker.
	 */
	private Bitmap loadBitmapForUser(final ValvobexUser user) {
		if (user == null || user.userId == null)
			return null;
		if (markerLayout == null) {
			ValvobexLogger.d("UserOverlayItem returning null");
			return null;
		}
		
		if (!user.isAnonymous()) {
			markerLayout.findViewById(ValvobexResources.getResourceId("id/valvobexRadarItemKnownUser")).setVisibility(View.VISIBLE);
			markerLayout.findViewById(ValvobexResources.getResourceId("id/valvobexRadarItemSelfAnonymous")).setVisibility(View.GONE);
			markerLayout.findViewById(ValvobexResources.getResourceId("id/valvobexRadarItemAnonymous")).setVisibility(View.GONE);
			ImageView userImageView = (ImageView) markerLayout.findViewById(ValvobexResources.getResourceId("id/valvobexRadarItemUserImage"));
			ValvobexDisplayUtils.getUserImage(user, userImageView, new ValvobexImageRepositoryListener() {
				@Override
				public void onImageFetched() {
					ValvobexRadarActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							updateUserMarker(user);
						}
					});
				}
			});
		}
		else {
			if (user.isMe()) {
				markerLayout.findViewById(ValvobexResources.getResourceId("id/valvobexRadarItemKnownUser")).setVisibility(View.GONE);
				markerLayout.findViewById(ValvobexResources.getResourceId("id/valvobexRadarItemSelfAnonymous")).setVisibility(View.VISIBLE);
				markerLayout.findViewById(ValvobexResources.getResourceId("id/valvobexRadarItemAnonymous")).setVisibility(View.GONE);
			}
			else{
				markerLayout.findViewById(ValvobexResources.getResourceId("id/valvobexRadarItemKnownUser")).setVisibility(View.GONE);
				markerLayout.findViewById(ValvobexResources.getResourceId("id/valvobexRadarItemSelfAnonymous")).setVisibility(View.GONE);
				markerLayout.findViewById(ValvobexResources.getResourceId("id/valvobexRadarItemAnonymous")).setVisibility(View.VISIBLE);
			}
		}
		
		markerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		markerLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The bitmap takes the layout's measured size, so the marker image is only as large as the
		// visible variant.
		final Bitmap bitmap = Bitmap.createBitmap(markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		// Layout at the origin gives the children their positions before drawing; without it they
		// would draw at zero size.
		markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(), markerLayout.getMeasuredHeight());
		markerLayout.draw(canvas);
		
		return bitmap;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ValvobexPreferences.instance.user != null && !ValvobexPreferences.instance.user.isAnonymous()){
			if (valvobexLocation != null){
				ValvobexPreferences.instance.user.location = valvobexLocation;
				addUser(ValvobexPreferences.instance.user);
			}
		}
	}

	@Override
	public void gotApplicationData() {
	}
	
	@Override
	public void gotUserData(boolean isConnect) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (ValvobexPreferences.instance.user != null)
					updateUserMarker(ValvobexPreferences.instance.user);
			}
		});
	}
	
	@Override
	public void closeButtonClicked() {
	}
	
	@Override
	public void userCreated() {
	}
	
	@Override
	public void userScoreCoinsUpdated() {
	}
	
	@Override
	public void onBackPressed() {
		if (isInOverlay)
			dismissOverlay();
		else
			super.onBackPressed();
	}
	
	/**
	 * Undoes each change made by displayRadarOverlay and sets overlayDismissed so it does not come
	 * back.
	 */
	private void dismissOverlay() {
		overlayDismissed = true;
		isInOverlay = false;
		findViewById(ValvobexResources.getResourceId("id/valvobexTitleRightButton")).setEnabled(true);
		findViewById(ValvobexResources.getResourceId("id/valvobexRadarOverlayLayout")).setVisibility(View.GONE);
		findViewById(ValvobexResources.getResourceId("id/valvobexRadarMapCenter")).setVisibility(View.VISIBLE);
		mapFragment.getMap().getUiSettings().setAllGesturesEnabled(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isInOverlay){
			ViewTreeObserver vto = mapFragment.getView().getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					displayRadarOverlay();
					mapFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				}
			});
		}
	}
}
