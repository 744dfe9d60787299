/*
 * Zoom buttons for a Baidu map. init inflates a layout with two buttons, sizes them and adds it to
 * this view. setMapView binds the map, records its zoom limits and registers a status listener. A
 * click moves the zoom by one level, and after each click or map status change controlZoomShow
 * enables or disables the buttons at the limits. setMapView must be called before any click,
 * because onClick and controlZoomShow read baiduMap.
 */
package cn.zenrerio.padbotphone.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.zenrerio.padbotlib.common.UnitConversion;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.zenrerio.module.padbot.R;

/**
 * 自定义百度地图缩放控件
 */

public class CustomBaiduMapZoomView extends LinearLayout implements
		View.OnClickListener {

	/** 百度地图对象 */
	private BaiduMap baiduMap;
	/** 地图状态 */
	private MapStatus mapStatus;

	/**
	 * Read once in setMapView and compared against the current zoom in controlZoomShow.
	 */
	private float maxZoomLevel;
	private float minZoomLevel;
	private Button inBtn;
	private Button outBtn;

	public CustomBaiduMapZoomView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init();
	}

	/**
	 * Only the two-argument constructor calls init. Through this one, inBtn and outBtn stay null
	 * until something else sets them.
	 */
	public CustomBaiduMapZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void init() {

		LinearLayout llayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.baidumap_zoom_controls_in_out, null);
		inBtn = (Button) llayout.findViewById(R.id.btn_zoom_in);
		outBtn = (Button) llayout.findViewById(R.id.btn_zoom_out);

		UnitConversion.setLinearLayoutParams(inBtn, getContext(), 84, 72);
		UnitConversion.setLinearLayoutParams(outBtn, getContext(), 84, 72);
		UnitConversion.setLinearLayoutMargin(inBtn, getContext(), 0, 0, 20, 20);
		UnitConversion.setLinearLayoutMargin(outBtn, getContext(), 0, 0, 20, 0);

		inBtn.setOnClickListener(this);
		outBtn.setOnClickListener(this);

		addView(llayout);
	}

	@Override
	public void onClick(View v) {

		// The current status is read first because the new zoom is computed from its zoom value.
		mapStatus = baiduMap.getMapStatus();

		switch (v.getId()) {
		case R.id.btn_zoom_in:
			// btn_zoom_in lowers the zoom value by one and btn_zoom_out raises it. For example,
			// zoom 15 becomes 14 on btn_zoom_in and 16 on btn_zoom_out.
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom - 1.0F));
			controlZoomShow();
			break;
		case R.id.btn_zoom_out:
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom + 1.0F));
			controlZoomShow();
			break;
		default:
			break;
		}

		mapStatus = baiduMap.getMapStatus();
	}

	/**
	 * 设置MapView
	 * 
	 * @param mapView
	 *            百度mapView
	 */
	public void setMapView(MapView mapView) {

		baiduMap = mapView.getMap();
		baiduMap.setOnMapStatusChangeListener(onMapStatusChangeListener);
		maxZoomLevel = baiduMap.getMaxZoomLevel();
		minZoomLevel = baiduMap.getMinZoomLevel();
		controlZoomShow();
	}

	/**
	 * Fires during map gestures as well as button clicks, so the button states follow zoom changes
	 * of any origin.
	 */
	BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {

		@Override
		public void onMapStatusChangeStart(MapStatus status) {
		}

		@Override
		public void onMapStatusChangeFinish(MapStatus status) {
		}

		@Override
		public void onMapStatusChange(MapStatus status) {
			controlZoomShow();
		}
	};

	/**
	 * 根据地图缩放级别控制图标是否可点击
	 * 
	 */
	private void controlZoomShow() {

		float zoomLevel = baiduMap.getMapStatus().zoom;
        // Example with limits 3 and 21: at zoom 21 outBtn, which would raise the zoom, is
        // disabled; at zoom 3 inBtn is disabled; at 12 both are enabled.
        if (zoomLevel >= maxZoomLevel) {
        	outBtn.setEnabled(false);
        } else {
        	outBtn.setEnabled(true);
        }
        if (zoomLevel <= minZoomLevel) {
        	inBtn.setEnabled(false);
        } else {
        	inBtn.setEnabled(true);
        }
	}
}
