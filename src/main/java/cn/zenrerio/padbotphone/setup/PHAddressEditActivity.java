/*
 * Lets the signed-in user pick a country from a spinner and enter a province, then submits both to
 * the server in a task. The spinner list is the country name array with a placeholder added at
 * position 0. Spinner positions therefore sit one above the indexes that LocalUtils uses. onStart
 * preselects the stored country and province. A successful submit updates the cached user and
 * closes the screen; otherwise a failure toast is shown.
 */
package cn.zenrerio.padbotphone.setup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.zenrerio.padbotlib.domain.BaseResult;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.HandleResult;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotlib.util.StringUtils;
import cn.zenrerio.padbotlib.util.ToastUtils;
import cn.zenrerio.padbotphone.common.BaseAsyncTask;
import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.common.WaitingDialog;

import com.zenrerio.module.padbot.R;

public class PHAddressEditActivity extends PHActivity {

	private NavigationBar navigationBar;
	private Spinner countrySpinner;
	private EditText provinceEditText;

	private String[] countries;
	private CountryAdapter countryAdapter;
	private String countryHint;

	private WaitingDialog waitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setup_address_edit);

		navigationBar = (NavigationBar) findViewById(R.id.address_edit_navigation_bar_id);
		navigationBar.setBarTitle(getString(R.string.setup_addressedit_title_update_location));
		navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
		navigationBar.setRightBarButton(getString(R.string.common_submit));

		countrySpinner = (Spinner) findViewById(R.id.country_spinner_id);
		// Drawable alpha runs from 0 to 255, so 30 leaves both backgrounds mostly transparent.
		countrySpinner.getBackground().setAlpha(30);

		provinceEditText = (EditText) findViewById(R.id.province_edittext_id);
		provinceEditText.getBackground().setAlpha(30);

		NavigationBar.NavigationBarListener barListener = new NavigationBar.NavigationBarListener() {
			@Override
			public void OnNavigationButtonClick(int which) {

				if (which == 0) {
					finish();
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_right_out);

				} else if (which == 1) {

					int countryIndex = countrySpinner.getSelectedItemPosition();
					String countryCode = "";
					// Position 0 is the placeholder and submits an empty country code; for
					// example, position 3 maps to index 2 of the country code array.
					if (countryIndex > 0) {
						countryCode = LocalUtils.getCountryCodeArray()[countryIndex-1];
					}

					// The province is sent as typed, including an empty string.
					String province = provinceEditText.getText().toString();

					UserVo userVo = DataContainer.getDataContainer()
							.getCurrentUserVo();

					if (userVo != null
							&& StringUtils.isNotEmpty(userVo.getUsername())) {
						// The dialog is created later in onCreate, which finishes before any
						// button can be clicked, so it exists here.
						waitingDialog.show();
						new SubmitAddressAsyncTask(userVo.getUsername(),
								countryCode, province).executeTask();
					} else {
						// A missing user or an empty username sends nothing and only shows the
						// failure toast.
						ToastUtils.show(PHAddressEditActivity.this,
								R.string.common_submit_failed);
					}
				}
			}
		};

		navigationBar.setNavigationBarListener(barListener);

		waitingDialog = new WaitingDialog(this);

		String[] countryNames = LocalUtils.getCountryNameArray();
		// One extra slot holds the placeholder at index 0, which moves each country name up by
		// one.
		countries = new String[countryNames.length + 1];
		countries[0] = getResources().getString(
				R.string.setup_addressedit_placeholder_country);
		for (int index = 0; index < countryNames.length; index++) {
			countries[index + 1] = countryNames[index];
		}

		// The hint is kept so the adapter can recognise the placeholder row by its text.
		countryHint = getResources().getString(
				R.string.setup_addressedit_placeholder_country);

		// The countries array must be filled before this call because the adapter is built from
		// it.
		setupCountrySpinner();

		this.setupLinearLayoutParams(R.id.address_edit_navigation_bar_id, 112, 0);
		this.setupLinearLayoutParams(R.id.country_spinner_id, 96, 0);
		this.setupLinearLayoutParams(R.id.province_edittext_id, 96, 0);
		this.setupLinearLayoutMargin(R.id.address_edit_divider_line_one, 0, 15, 0, 0);
		this.setupLinearLayoutMargin(R.id.address_edit_divider_line_two, 0, 15, 0, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.phaddress_edit, menu);
		return true;
	}

	private void setupCountrySpinner() {

		countryAdapter = new CountryAdapter(this, countries);

		countrySpinner.setAdapter(countryAdapter);
		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Draws spinner rows from the given names and greys out the row whose text equals the
	 * placeholder hint.
	 */
	private class CountryAdapter extends BaseAdapter {

		private Context mContext;
		private String[] countries;

		/**
		 * Both color lists are read from the outer activity's resources when the adapter is
		 * created.
		 */
		private ColorStateList geryColor = getResources()
				.getColorStateList(cn.zenrerio.padbotlib.R.color.edittext_hint_color);

		private ColorStateList blackColor = getResources().getColorStateList(
				cn.zenrerio.padbotlib.R.color.black);

		public CountryAdapter(Context mContext, String[] countries) {
			super();
			this.mContext = mContext;
			this.countries = countries;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				final LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(
						R.layout.country_spinner_item, null);
			}

			TextView textView = (TextView) convertView
					.findViewById(R.id.country_spinner_textview_id);
			textView.setText(countries[position]);
			// Black is set on every call because a reused row view may still carry the grey of an
			// earlier placeholder row.
			textView.setTextColor(blackColor);

			if (countries[position].equals(countryHint)) {
				textView.setTextColor(geryColor);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return countries.length;
		}

		@Override
		public Object getItem(int position) {
			return countries[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	private class SubmitAddressAsyncTask extends BaseAsyncTask<Void> {

		private String username;
		private String countryCode;
		private String province;

		public SubmitAddressAsyncTask(String username, String countryCode,
				String province) {
			this.username = username;
			this.countryCode = countryCode;
			this.province = province;
		}

		@Override
		protected BaseResult doInBackground(Void... param) {
			// Sends the username, country code and province captured when the task was created,
			// not the current field contents.
			return UserService.getInstance().updateUserAddressToServer(
					username, countryCode, province);
		}

		@Override
		protected void onPostExecute(BaseResult result) {
			waitingDialog.dismiss();
			// The dialog is dismissed before the base class handles the result, with this activity
			// as context and a flag of true.
			super.onPostExecute(result, PHAddressEditActivity.this, true);
		}

		@Override
		public void handleNullResult() {
			super.handleNullResult();

			// A null result also dismisses the dialog, after the base handling runs.
			if (waitingDialog != null) {
				waitingDialog.dismiss();
			}
		}

		@Override
		protected void handlePostExecute(BaseResult result) {

			// The cast assumes the server result is a HandleResult.
			HandleResult handleResult = (HandleResult) result;

			// Only message code 10000 counts as success; the submitted values are then copied into
			// the cached user so it matches what was sent.
			if (10000 == handleResult.getMessageCode()) {
				DataContainer.getDataContainer().getCurrentUserVo()
						.setCountryCode(countryCode);
				DataContainer.getDataContainer().getCurrentUserVo()
						.setProvince(province);

				ToastUtils.show(PHAddressEditActivity.this,
						R.string.common_submit_success);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);

			} else {

				ToastUtils.show(PHAddressEditActivity.this,
						R.string.common_submit_failed);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		UserVo userVo = DataContainer.getDataContainer().getCurrentUserVo();

		if (userVo != null) {
			// An empty stored country code leaves the spinner on the placeholder.
			if (StringUtils.isNotEmpty(userVo.getCountryCode())) {
				int countryIndex = LocalUtils
						.getCountryIndexByCountryCode(userVo.getCountryCode());

				// Negative indexes are skipped; for example, stored index 0 selects spinner
				// position 1, the first real country.
				if (countryIndex > -1) {
					countrySpinner.setSelection(countryIndex + 1);
				}
			}

			if (StringUtils.isNotEmpty(userVo.getProvince())) {
				provinceEditText.setText(userVo.getProvince());
			}
		}

	}

}
