/*
 * Shows the signed-in user's friends who share their location as head-photo markers on an AMap 2D
 * map, and tracks the device's own position, uploading it whenever it changes. Showing the
 * fragment starts the flow: on API 23 and up it checks that a location provider is on and then
 * requests coarse location through PermissionHelper, and setUpMap runs only after the permission
 * callback. Older versions set up the map directly. Markers are built from friendVoList and
 * recorded in friendVoMap so a tap can find its friend, so clearOverlay must run before
 * initOverlay. Friend-list changes either reload from the server or reread DataContainer, and both
 * rebuild the markers on the UI thread.
 */
package cn.zenrerio.padbotphone.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.domain.UserVoListResult;
import cn.zenrerio.padbotlib.service.FriendService;
import cn.zenrerio.padbotlib.service.PictureService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.account.PHFriendInfoActivity;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.MapIcon;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHFragment;
import cn.zenrerio.padbotphone.common.PadBotApplication;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.fastaccess.permission.base.PermissionHelper;
import com.zenrerio.module.padbot.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PHAccountMapFragment extends PHFragment implements LocationSource,
		AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnMapLoadedListener,
		PadBotApplication.IHandleFriendListUpdateInterface, PHMainFragmentActivity.IPermissionsResultInterface {

	public static final String TAG = "PHAccountMapFragment";

	private NavigationBar dituNavigationBar;

	private AMap aMap;
	private MapView mapView;

	private String myLocationStr;

	/**
	 * Shared list from DataContainer, reread in onCreateView and replaced on updates; initOverlay
	 * walks it to place markers.
	 */
	private List<UserVo> friendVoList;
	/**
	 * Links each marker added by initOverlay to its friend; emptied together with aMap.clear so no
	 * key outlives its marker.
	 */
	private Map<Marker, UserVo> friendVoMap;
	private MapIcon mapIcon;

	/**
	 * Set by activate and cleared by deactivate or locClientManager(true); onLocationChanged
	 * ignores fixes while it is null.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Null means no location request is running; creation only happens when null, so at most one
	 * request is active at a time.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private PermissionHelper permissionHelper;
	private static final String[] MULTI_PERMISSIONS = {
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	public NavigationBar getDituNavigationBar() {
		return dituNavigationBar;
	}

	public void setDituNavigationBar(NavigationBar dituNavigationBar) {
		this.dituNavigationBar = dituNavigationBar;
	}

	@ Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@ Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inherited view is inflated once and reused, so the map, its markers and the lookup
		// map survive view recreation, while friendVoList is refreshed on every call.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_main_account_map, null);

			permissionHelper = PermissionHelper.getInstance(getActivity());

			mapView = (MapView) view.findViewById(R.id.friend_map_view);
			mapView.onCreate(savedInstanceState);// 此方法必须重写
			if (aMap == null) {
				aMap = mapView.getMap();

			}
			if (friendVoMap == null) {
				friendVoMap = new HashMap<Marker, UserVo>();
			}
			if (mapIcon == null) {
				mapIcon = new MapIcon();
			}
		}

		friendVoList = DataContainer.getDataContainer()
				.getFriendList();

		// A view can have only one parent, so the cached view is detached from its previous
		// container before being returned for re-adding.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	@ Override
	public void onStart() {
		super.onStart();
	}

	@ Override
	public void onResume() {
		super.onResume();
		mapView.onResume();// 此方法必须重写
	}

	@ Override
	public void onPause() {
		super.onPause();
		mapView.onPause();// 此方法必须重写
	}

	@ Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			// Hiding drops all markers; showing rebuilds them below, even before the permission
			// result has set up the location layer.
			clearOverlay(null);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				boolean gps_isopen = isGpsEnable(getActivity());
				if (gps_isopen) {
					((PHMainFragmentActivity) getActivity()).setPermissionsResultInterface(this);
					// The result returns through requestPermissionsResult, forwarded by the
					// activity, and ends in onPermissionGranted or onPermissionPreGranted, which
					// call setUpMap.
					permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
				} else {
					// With neither GPS nor network location on, a dialog offers the settings
					// screen; returning from it with request code 10 triggers the permission
					// request.
					getAlertDialog(getString(R.string.robot_messsage_scan_bluetooth_need_open_location));
				}
			} else {
				setUpMap();
			}

			initOverlay();
		}
		// Stops location updates when hidden and starts them when shown, independently of the
		// map's location layer.
		locClientManager(hidden);
	}

	@ Override
	public void onStop() {
		super.onStop();
	}

	@ Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@ Override
	public void onDestroy() {
		super.onDestroy();
		// Location updates are released before the MapView itself is destroyed.
		deactivate();
		mapView.onDestroy();// 此方法必须重写
	}

	private void setUpMap() {
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));// 设置默认缩放级别
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle
				.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_location_marker));// 设置定位的小蓝点
		myLocationStyle.strokeColor(android.graphics.Color.TRANSPARENT);// 设置圆形的边框颜色
		// Alpha is 0, so the accuracy circle's fill is fully transparent whatever the RGB values.
		myLocationStyle.radiusFillColor(android.graphics.Color.argb(0, 0, 0,
				180));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.0f); // 设置圆形的边框粗细

		aMap.setMyLocationStyle(myLocationStyle);
		// Registers this fragment as the map's location source, so the map calls activate and
		// deactivate once the location layer is enabled below.
		aMap.setLocationSource(this); // 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		// onMapLoaded adds the friend markers once the map has finished loading.
		aMap.setOnMapLoadedListener(this);// 是否初始化marker
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
	}

	/**
	 * 定位成功后回调函数
	 */
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

			// String.valueOf on a double is never empty, so myLocationStr is always rebuilt, e.g.
			// 22.5 and 113.9 give "22.5,113.9", the comma form initOverlay splits.
			String latStr = String.valueOf(amapLocation.getLatitude());
			String lngStr = String.valueOf(amapLocation.getLongitude());

			if (StringUtils.isNotEmpty(latStr) && StringUtils.isNotEmpty(lngStr)) {
				myLocationStr = latStr + "," + lngStr;
			}

			if (DataContainer.getDataContainer().getCurrentUserVo() != null) {
				String location = DataContainer.getDataContainer()
						.getCurrentUserVo().getLocation();
				// 保存位置到服务器
				if (StringUtils.isNotEmpty(myLocationStr) && !myLocationStr.equals(location)) {
					DataContainer.getDataContainer().getCurrentUserVo().setLocation(myLocationStr);
					UserService.getInstance().saveUserLocationToServer(DataContainer.getDataContainer().getCurrentUsername(), myLocationStr);
				}
			}
		}
	}

	/**
	 * 激活定位
	 */
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
			// Started only when no manager exists, so repeated activation does not stack requests.
			mAMapLocationManager.requestLocationData("lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	public void deactivate() {
		// Same teardown as locClientManager(true); afterwards a later activate or show creates a
		// fresh manager.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * Hidden clears the listener and stops updates; shown starts updates with the same arguments
	 * as activate but leaves mListener alone, so the blue dot moves only once activate has set it.
	 */
	public void locClientManager(boolean hidden) {
		if(hidden) {
			mListener = null;
			if (mAMapLocationManager != null) {
				mAMapLocationManager.removeUpdates(this);
				mAMapLocationManager.destroy();
			}
			mAMapLocationManager = null;
		} else {
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
				mAMapLocationManager.requestLocationData("lbs", 2000, 10, this);
			}
		}
	}

	/**
	 * For each friend sharing a location with a non-empty "lat,lng" string, parses the first two
	 * comma parts, e.g. "22.5,113.9" gives lat 22.5 and lng 113.9; an empty location skips that
	 * friend. It does not clear first, so calling it twice duplicates markers.
	 */
	public void initOverlay() {
		for(UserVo userVo : friendVoList) {
			if(userVo.getIsBeSharedLocation()) {
				String location = userVo.getLocation();
				double lat = 0, lng = 0;
				if( StringUtils.isNotEmpty(location) ) {
					String[] locations = location.split(",");
					lat = Double.parseDouble(locations[0]);
					lng = Double.parseDouble(locations[1]);
				} else {
					continue;
				}
				
				LatLng myPosition = new LatLng(lat, lng);

				Bitmap img_head = PictureService.getInstance().getLarge2xHeadPhotoFromLocal(getActivity(), userVo.getUsername());
				if(img_head == null) {
					// Friends with no local head photo get the default map logo instead.
					img_head = BitmapFactory.decodeResource(getResources(), R.drawable.logo_default_maps);
				}

				// Every marker is drawn with the online state "ON", whatever the friend's actual
				// state.
				mapIcon.setOnlineState("ON");
				BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
						.fromBitmap(mapIcon.drawableToBitmap(
								getResources(), view.getContext(), img_head));

				MarkerOptions markerOptions = new MarkerOptions()
						.position(myPosition).icon(bitmapDescriptor)
						.zIndex(9).draggable(true);
				Marker friendMarker = aMap.addMarker(markerOptions);

				friendVoMap.put(friendMarker, userVo);
			}
		}
	}

	/**
	 * Finds the tapped friend by comparing marker ids and opens the friend info screen with that
	 * UserVo; when no markers exist nothing opens, and returning true marks the click as handled.
	 */
	public boolean onMarkerClick(Marker marker) {
		UserVo userVo = null;
		if(friendVoMap != null && friendVoMap.size() > 0) {
			for(Map.Entry<Marker, UserVo> entry : friendVoMap.entrySet())
			{
				Log.i("marker:", marker.toString());
				Log.i("marker:", entry.getKey().toString());
				if(marker.getId().equals(entry.getKey().getId())) {
					userVo = entry.getValue();
					break;
				}
			}


			Intent i = new Intent();
			i.setClass(getActivity(), PHFriendInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("userVo", userVo);
			i.putExtras(bundle);
			startActivityForResult(i, 0);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		return true;
	}

	public void onMapLoaded() {
		initOverlay();
	}

	/**
	 * Removes everything aMap.clear removes and empties friendVoMap so lookups match what is on
	 * the map.
	 */
	public void clearOverlay(View view) {
		aMap.clear();
		friendVoMap.clear();
	}

	public void resetOverlay(View view) {
		clearOverlay(null);
		initOverlay();
	}
	

	/**
	 * Called through the application's friend-list interface, so map work is posted to the UI
	 * thread. A pending full reload takes precedence over a plain update; the update path rereads
	 * the shared list, rebuilds markers and resets its flag.
	 */
	public void handleFriendListUpdate() {
		final boolean isNeedLoadFriendList = DataContainer.getDataContainer().getIsNeedLoadFriendList();
		boolean isFriendHasUpdate = DataContainer.getDataContainer().getIsFriendHasUpdate();
		if(isNeedLoadFriendList) {
			getActivity().runOnUiThread(new Runnable() {
				
				public void run() {
					String currentUsername = DataContainer.getDataContainer().getCurrentUsername();
					new FriendLoadAsyncTask().executeTask(currentUsername);
				}
			});
		} else if(isFriendHasUpdate) {
			getActivity().runOnUiThread(new Runnable() {
				
				public void run() {

					friendVoList = DataContainer.getDataContainer().getFriendList();

					clearOverlay(null);
					initOverlay();
					
					DataContainer.getDataContainer().setIsFriendHasUpdate(false);
				}
			});
		}
	}
	
	/**
	 * Fetches the friend list on a background thread; an empty username yields a null result.
	 */
	private class FriendLoadAsyncTask extends BaseAsyncTask<String> {

		private String currentUsername;
		
		@Override
		protected BaseResult doInBackground(String... params) {
			currentUsername = params[0];
			
			UserVoListResult result = null;
			if (StringUtils.isNotEmpty(currentUsername)) {
				result = FriendService.getInstance().getAllFriendFromServer(
						DataContainer.getDataContainer().getCurrentUsername());
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result, getActivity(), true);
		}
		
		@Override
		protected void handlePostExecute(BaseResult result) {
			UserVoListResult userVoListResult = (UserVoListResult) result;
			int messageCode = userVoListResult.getMessageCode();
			// Code 10000 clears both update flags, sorts the friends by online state, stores them
			// back in DataContainer and rebuilds markers. 80000 shows an error toast; any other
			// code changes nothing.
			if(messageCode == 10000) {
				DataContainer.getDataContainer().setIsNeedLoadFriendList(false);
				DataContainer.getDataContainer().setIsFriendHasUpdate(false);
				
				List<UserVo> friendVoArray = userVoListResult.getUserVoList();
				friendVoList = FriendService.getInstance().sortFriendArrayByOnlineState(friendVoArray);
				DataContainer.getDataContainer().setFriendList(friendVoList);
				
				clearOverlay(null);
				initOverlay();
			} else if(messageCode == 80000){
				ToastUtils.show(getActivity(), R.string.common_message_operation_error);
				return;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is the one the settings dialog uses, so coming back from location
		// settings asks for the permission again.
		if(requestCode == 10){
			permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
		}
	}

	@Override
	public void onNoPermissionNeeded() {

	}

	@Override
	public void onPermissionGranted(@NonNull String[] permissionNames) {
		// Both a fresh grant and an earlier grant lead to setUpMap, while a plain decline leaves
		// the map without its location layer.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				setUpMap();
			}
		});
	}

	@Override
	public void onPermissionDeclined(@NonNull String[] permissionNames) {

	}

	@Override
	public void onPermissionPreGranted(@NonNull String permissionsName) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				setUpMap();
			}
		});
	}

	@Override
	public void onPermissionNeedExplanation(@NonNull String permissionName) {

	}

	@Override
	public void onPermissionReallyDeclined(@NonNull String[] permissionNames) {
		// The message joins a no-permission hint and the location permission's name on separate
		// lines.
		String str = getString(R.string.common_not_permission_hint) + "\n"
						+ getString(R.string.permission_name_location);
		getAlertDialog(permissionHelper, str);
	}

	@Override
	public void requestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The activity forwards the system result here because the fragment registered itself
		// before requesting.
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The android LocationListener methods are empty; only AMapLocation fixes are used.
	 */
	@Override
	public void onLocationChanged(Location location) {}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {}

	@Override
	public void onProviderEnabled(String s) {}

	@Override
	public void onProviderDisabled(String s) { }

	/** 判断GPS是否开启 **/
	private boolean isGpsEnable(Context context) {
		// Returns true when either the GPS or the network provider is on, not GPS alone.
		LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gps || network;
	}

	private void getAlertDialog(String m) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle(R.string.common_hint_title);
		dialog.setMessage(m);
		dialog.setNegativeButton(R.string.common_cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent if2 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Started from the fragment so the result comes back to this fragment's
				// onActivityResult with code 10.
				PHAccountMapFragment.this.startActivityForResult(if2, 10);
			}
		});
		dialog.setCancelable(false);		// 点击空白处不消失
		dialog.show();
	}

}
