/*
 * Base fragment that gives its subclasses shared helpers. It keeps the application object from
 * onCreate and the root view from onCreateView. Most setup methods look up a child of that root by
 * id and pass it to a UnitConversion call that scales its size, margin, padding or font for the
 * screen. It also provides a connectivity check, a Bluetooth LE support check, and a dialog that
 * can send the user to the settings screen through a PermissionHelper.
 */
package cn.zenrerio.padbotphone.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.zenrerio.padbotlib.base.BaseFragment;
import cn.zenrerio.padbotlib.common.UnitConversion;
import cn.zenrerio.padbotlib.util.StringUtils;

import com.fastaccess.permission.base.PermissionHelper;
import com.zenrerio.module.padbot.R;

public class PHFragment extends BaseFragment{
	/**
	 * Shared application object, available to subclasses from onCreate onward.
	 */
	protected PadBotApplication padbotApp;

	/**
	 * Root view returned by the base class; the id-based helpers search it, so they need
	 * onCreateView to have run and returned a non-null view.
	 */
	protected View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the app's Application object is a
		// PadBotApplication, and getActivity must be non-null at this point.
		padbotApp = (PadBotApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	// ============================================================================================
	// 代码中, 屏幕适配时px转dp计算用的辅助方法
	public int getAdaptDp(int px)
	{
		// Converts pixels to dip with UnitConversion, using the hosting activity as the context.
		return UnitConversion.px2dip(getActivity(), px);
	}

	// LinearLayout图片按比例缩放
	public void setupImageLinearLayoutParams(int id, int reference_width)
	{
		UnitConversion.setImageLinearLayoutParams(view.findViewById(id), getResources(), view.getContext(), reference_width);
	}

	public void setupImageFrameLayoutParams(int id, int reference_width)
	{
		UnitConversion.setImageFrameLayoutParams(view.findViewById(id), getResources(), view.getContext(), reference_width);
	}

	public void setupLayoutParams(int id, int width, int height)
	{
		UnitConversion.setLayoutParams(view.findViewById(id), view.getContext(), width, height);
	}

	public void setupLinearLayoutParams(int id, int width, int height)
	{
		UnitConversion.setLinearLayoutParams(view.findViewById(id), view.getContext(), width, height);
	}

	public void setupFrameLayoutParams(int id, int width, int height)
	{
		UnitConversion.setFrameLayoutParams(view.findViewById(id), view.getContext(), width, height);
	}

	public void setupRelativeLayoutParams(int id, int width, int height)
	{
		UnitConversion.setRelativeLayoutParams(view.findViewById(id), view.getContext(), width, height);
	}

	/**
	 * The parameter shadows the view field, so the given view is resized, not a child of the root.
	 */
	public void setupRelativeLayoutParams(View view, int width, int height)
	{
		UnitConversion.setRelativeLayoutParams(view, view.getContext(), width, height);
	}

	/**
	 * Looks the id up under the given root instead of the fragment's root view.
	 */
	public void setupRelativeLayoutParams(View root, int viewId, int width, int height) {
		UnitConversion.setRelativeLayoutParams(root.findViewById(viewId), root.getContext(), width, height);
	}
	public void setupTextViewFontSize(int id, int size)
	{
		UnitConversion.setTextViewFontSize((TextView)view.findViewById(id), view.getContext(), size);
	}

	/**
	 * The parameter shadows the field, and the given TextView's own context is used.
	 */
	public void setupTextViewFontSize(TextView view, int size) {
		UnitConversion.setTextViewFontSize(view, view.getContext(), size);
	}

	public void setupEditTextFontSize(int id, int size)
	{
		UnitConversion.setEditTextFontSize((EditText)view.findViewById(id), view.getContext(), size);
	}

	public void setupButtonFontSize(int id, int size)
	{
		UnitConversion.setButtonFontSize((Button)view.findViewById(id), view.getContext(), size);
	}

	/**
	 * Takes the button directly but still uses the root view's context, so the root must already
	 * exist.
	 */
	public void setupRadioButtonFontSize(RadioButton button, int i) {
		UnitConversion.setRadioButtonFontSize(button,view.getContext(),i);
	}

	public void setupRelativeLayoutMargin(int id, int left, int top, int right, int bottom)
	{
		UnitConversion.setRelativeLayoutMargin(view.findViewById(id), view.getContext(), left, top, right, bottom);
	}
	public void setupRelativeLayoutMargin(View root, int left, int top, int right, int bottom) {
		UnitConversion.setRelativeLayoutMargin(root, root.getContext(), left, top, right, bottom);
	}
    public  void  setupRelativeLayoutMargin(View root, int id, int left, int top, int right, int bottom) {
		UnitConversion.setRelativeLayoutMargin(root.findViewById(id), root.getContext(), left, top, right, bottom);
    }


	public void setupLinearLayoutMargin(int id, int left, int top, int right, int bottom)
	{
		UnitConversion.setLinearLayoutMargin(view.findViewById(id), view.getContext(), left, top, right, bottom);
	}
	/**
	 * The parameter named view shadows the field, so the id is searched under the view passed in.
	 */
	public void setupLinearLayoutMargin(View view,int id, int left, int top, int right, int bottom) {
		UnitConversion.setLinearLayoutMargin(view.findViewById(id), view.getContext(), left, top, right, bottom);
	}
	
	//设置FrameLayout的margin
	public void setupFrameLayoutMargin(int id, int left, int top, int right, int bottom){
		UnitConversion.setFrameLayoutMargin(view.findViewById(id), view.getContext(), left, top, right, bottom);
	}

	public void setupTableLayoutMargin(int id, int left, int top, int right, int bottom)
	{
		UnitConversion.setTableLayoutMargin(view.findViewById(id), view.getContext(), left, top, right, bottom);
	}


	/**
	 * Pads the given view using its own context; the id overload below searches the root instead.
	 */
	public void setupViewPadding(View target, int left, int top, int right, int bottom)
	{
		UnitConversion.setViewPadding(target, target.getContext(), left, top, right, bottom);
	}

	public void setupViewPadding(int id, int left, int top, int right, int bottom)
	{
		UnitConversion.setViewPadding( view.findViewById(id), view.getContext(), left, top, right, bottom);
	}
	
	public void setupTextViewDrawableSize(int id, int left, int top, int right, int bottom)
	{
		// An id of 0 or a view that cannot be found returns without any change, unlike the other
		// id-based helpers.
		if(id == 0)
			return;

		TextView tv = (TextView)view.findViewById(id);
		if(tv == null)
			return;
		UnitConversion.setTextViewDrawableSize(view.getContext(), tv, left, top, right, bottom);
	}

	/*
	 * 检查网络连接
	 */
	public boolean isNetworkAvailable(Activity activity) {
		// The application context is used to get the connectivity service.
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			// Returns true at the first network whose state is CONNECTED; no service, no networks
			// or no connected network gives false.
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean supportBLE(){
		// Both the LE system feature and StringUtils.versionCompare of the release string against
		// "4.3" must be true.
		return (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
				&&StringUtils.versionCompare(Build.VERSION.RELEASE,"4.3");
	}

	/**
	 * Shows a hint dialog with the given message; getActivity supplies the builder's context, so
	 * the fragment must be attached.
	 */
	public void getAlertDialog(final PermissionHelper permissionHelper,String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.common_hint_title);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.common_cancel_button, new
				DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton(R.string.action_settings, new
				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int
							which) {
						permissionHelper.openSettingsScreen();
					}
				});
		// The dialog cannot be cancelled, so it closes only through its buttons: the negative one
		// dismisses it and the positive one opens the settings screen through permissionHelper.
		builder.setCancelable(false);
		builder.show();
	}
}
