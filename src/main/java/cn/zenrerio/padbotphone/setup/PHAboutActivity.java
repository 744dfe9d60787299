package cn.zenrerio.padbotphone.setup;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import cn.zenrerio.padbotphone.common.NavigationBar;
import cn.zenrerio.padbotphone.common.PHActivity;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;

import com.zenrerio.module.padbot.R;

import java.util.Calendar;

public class PHAboutActivity extends PHActivity {
	
	private NavigationBar navigationBar;
	
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setup_about);
		
		navigationBar = (NavigationBar) findViewById(R.id.about_padbot_navigation_bar);
        navigationBar.setBarTitle(getString(R.string.setup_about_title_about_padbot));
        navigationBar.setLeftBarImageButton(R.drawable.icon_navbar_back);
        NavigationBar.NavigationBarListener barListener = new NavigationBar.NavigationBarListener() {
            @Override
            public void OnNavigationButtonClick(int which) {
                // Index 0 is handled as the back button and other indexes are ignored; the slide
                // animation plays as the screen closes.
                if (which == 0) {
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }
            }
        };
        navigationBar.setNavigationBarListener(barListener);
        
        textView = (TextView) findViewById(R.id.about_padbot_version_label_id);
        textView.setText(getString(R.string.setup_about_label_version) + ":" + PadBotPhoneConstants.APP_VERSION);
        
        textView.setText(getString(R.string.setup_about_label_version) + ":" + PadBotPhoneConstants.APP_VERSION);

        // The end year comes from the device clock, so it follows the current year.
        String copyright = "Copyright©" + " 2013" + "-" + Calendar.getInstance().get(Calendar.YEAR) + " Example Robotics Co. All Rights Reserved";
        ((TextView) findViewById(R.id.about_padbot_copyright_label_id)).setText(copyright);
        
        // Sizes and margins are applied after setContentView, once the views with these ids exist.
        this.setupRelativeLayoutParams(R.id.about_padbot_navigation_bar, 112, 0);
        this.setupRelativeLayoutParams(R.id.about_padbot_image_view_id, 300, 300);
        this.setupRelativeLayoutMargin(R.id.about_padbot_image_view_id, 0, 140, 0, 0);
        this.setupRelativeLayoutMargin(R.id.about_padbot_appname_label_id, 0, 30, 0, 0);
        this.setupRelativeLayoutMargin(R.id.about_padbot_version_label_id, 0, 10, 0, 0);
        this.setupRelativeLayoutMargin(R.id.about_padbot_copyright_label_id, 40, 0, 40, 30);
        
        setupTextViewFontSize(R.id.about_padbot_appname_label_id, 20);
        setupTextViewFontSize(R.id.about_padbot_version_label_id, 16);
        setupTextViewFontSize(R.id.about_padbot_copyright_label_id, 16);
		
	}

}
