/*
 * Runs turn-by-turn navigation on a full-screen map using the shared AMap navigation instance. No
 * route is calculated here. onCreate links the AMapNaviView to this activity's lifecycle, starts
 * TTSController for spoken prompts, registers the activity as a navigation listener, and starts
 * emulated or GPS navigation according to the intent flag. The screen closes when the user
 * cancels, when the destination is reached or when emulated navigation ends. onDestroy then stops
 * navigation and detaches the listener.
 */
package cn.zenrerio.padbothone.speech;

import android.os.Bundle;
import android.view.Window;

import cn.zenrerio.padbotlib.constant.SpeechConstants;
import cn.zenrerio.padbotphone.common.PHActivity;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.zenrerio.module.padbot.R;

/**
 * 地图导航: 沿语音识别界面算好的路线导航(实际或模拟), 导航提示由 TTSController 播报
 */
public class PHSpeechMapNavigationActivity extends PHActivity implements AMapNaviListener, AMapNaviViewListener {

	/**
	 * Every lifecycle step (create, resume, pause, destroy) is passed on to this view, which
	 * manages its own map rendering.
	 */
	private AMapNaviView mAMapNaviView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_speech_map_navigation);

		mAMapNaviView = (AMapNaviView) findViewById(R.id.simplenavimap);
		// The saved state is passed through so the map view can restore itself. This call must
		// happen before the view is used.
		mAMapNaviView.onCreate(savedInstanceState);
		mAMapNaviView.setAMapNaviViewListener(this);

		// Sets up the synthesizer and connects TTSController to navigation prompt text before
		// navigation is started below.
		TTSController.getInstance(this).startSpeaking();
		AMapNavi.getInstance(this).setAMapNaviListener(this);

		// If the extra is missing, the value is false, which means real GPS navigation.
		boolean isEmulator = getIntent().getBooleanExtra(SpeechConstants.ISEMULATOR, false);
		AMapNavi.getInstance(this).startNavi(isEmulator ? AMapNavi.EmulatorNaviMode : AMapNavi.GPSNaviMode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAMapNaviView.onResume();
	}

	@Override
	protected void onPause() {
		// The view is paused before super.onPause, the reverse of the order used in onResume.
		mAMapNaviView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The navigation singleton outlives this activity, so navigation is stopped and this
		// listener removed before the view is destroyed; otherwise callbacks would keep arriving
		// at a finished activity.
		AMapNavi.getInstance(this).stopNavi();
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
		mAMapNaviView.onDestroy();
		super.onDestroy();
	}

	// ------------------------------------------------------------ 导航界面

	@Override
	public void onNaviCancel() {
		// Cancelling from the navigation view only closes the screen; onDestroy then stops the
		// navigation.
		finish();
	}

	/**
	 * The interface requires the remaining view callbacks; they do nothing here.
	 */
	@Override
	public void onNaviSetting() {
	}

	@Override
	public void onNaviTurnClick() {
	}

	@Override
	public void onNextRoadClick() {
	}

	@Override
	public void onScanViewButtonClick() {
	}

	@Override
	public void onLockMap(boolean isLock) {
	}

	@Override
	public void onNaviMapMode(int isLock) {
	}

	// ------------------------------------------------------------ 导航过程

	@Override
	public void onArriveDestination() {
		// Arrival and the end of emulated navigation close the screen the same way cancelling
		// does.
		finish();
	}

	@Override
	public void onEndEmulatorNavi() {
		finish();
	}

	/**
	 * The progress callbacks below are empty; spoken prompts reach the user through TTSController
	 * instead.
	 */
	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
	}
}
