/*
 * Runs the account screens reached from the main screen's "myself" tab, with a fresh user for each
 * test. It also covers the version update download. myselfTab registers the user, logs in and
 * opens the tab. open drains the intents a screen started and builds the last one, keeping its
 * controller so a test can pause and resume it. onServer reads the user back from the server, so
 * each change is checked at its source and not on the screen. The @Before hook empties
 * FileProvider's static folder cache, because the camera test's file URIs would otherwise resolve
 * against an earlier test's data folder.
 */
package cn.zenrerio.padbotphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.zenrerio.module.padbot.R;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.UpdateService;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotlib.util.FileUtils;
import cn.zenrerio.padbotlib.util.LocalUtils;
import cn.zenrerio.padbotphone.androidservice.DownloadAppService;
import cn.zenrerio.padbotphone.constant.PadBotPhoneConstants;
import cn.zenrerio.padbotphone.login.PHLoginActivity;
import cn.zenrerio.padbotphone.main.PHMainFragmentActivity;
import cn.zenrerio.padbotphone.setup.PHAboutActivity;
import cn.zenrerio.padbotphone.setup.PHAddressEditActivity;
import cn.zenrerio.padbotphone.setup.PHFeedbackActivity;
import cn.zenrerio.padbotphone.setup.PHMyAccountActivity;
import cn.zenrerio.padbotphone.setup.PHNicknameEditActivity;
import cn.zenrerio.padbotphone.setup.PHPasswordModifyActivity;
import cn.zenrerio.padbotphone.setup.PHWebViewActivity;

/** The account screens reached from the "myself" tab, and the version update. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * The support library's FileProvider keeps the folders it shares in a static cache, which outlives
     * the app of an earlier test in this JVM (each has its own data folder); a new app starts without it.
     */
    @Before
    public void forgetSharedFolders() throws Exception {
        // sCache is private and static, so it is reached by reflection, and cache.get(null) reads
        // the static value.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Registers and logs in the user, and opens the "myself" tab of the main screen. */
    private static Activity myselfTab(String username, String password) throws Exception {
        AppRunner.servers().cloud.registerUser(username, password, username);
        // logIn must end on the main screen; the assertion message shows which activity came up
        // instead.
        Activity main = LoginTest.logIn(AppRunner.launch(), username, password);
        assertTrue(String.valueOf(main), main instanceof PHMainFragmentActivity);
        main.findViewById(R.id.tab_rb_more).performClick();
        // Tapping the tab builds the tab's views as looper work runs, so the test waits until the
        // logout button exists.
        assertTrue(AppRunner.await(() -> main.findViewById(R.id.myself_logout_button_id) != null, 2000));
        return main;
    }

    /** Opens the screen the given one started last, keeping its controller to resume it later. */
    private static ActivityController<? extends Activity> open(Activity from, Class<? extends Activity> expected) {
        Intent intent = null;
        // Only the last started intent counts; earlier ones are read and dropped, so a screen that
        // starts several activities opens the newest one.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            intent = i;
        }
        assertNotNull("a screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    private static UserVo onServer(String username) {
        // The value is read from the server and not from DataContainer, so it shows what was
        // actually saved.
        return UserService.getInstance().getUserInfoFromServer(username, username).getUserVo();
    }

    @Test
    public void nicknameAndAddressAreChangedOnTheServer() throws Exception {
        Activity main = myselfTab("acct_edit", "secret1");
        main.findViewById(R.id.myself_account_cell_layout_id).performClick();
        ActivityController<? extends Activity> account = open(main, PHMyAccountActivity.class);

        account.get().findViewById(R.id.my_account_nickname_layout_id).performClick();
        Activity nickname = open(account.get(), PHNicknameEditActivity.class).get();
        LoginTest.type(nickname, R.id.nickname_edittext_id, "Edited Name");
        // Button 1 of the navigation bar submits the edit. The screen finishes once the save is
        // done, which is what the next line waits for.
        LoginTest.tapBarButton(nickname, R.id.nickname_edit_navigation_bar_id, 1);
        assertTrue(AppRunner.await(nickname::isFinishing, 10000));
        assertEquals("Edited Name", onServer("acct_edit").getNickname());

        account.get().findViewById(R.id.my_account_location_layout_id).performClick();
        Activity address = open(account.get(), PHAddressEditActivity.class).get();
        // The spinner position is the LocalUtils country index plus one. The saved FR code below
        // confirms that position fr + 1 selects France.
        int fr = LocalUtils.getCountryIndexByCountryCode("FR");
        ((Spinner) address.findViewById(R.id.country_spinner_id)).setSelection(fr + 1);
        LoginTest.type(address, R.id.province_edittext_id, "Bretagne");
        LoginTest.tapBarButton(address, R.id.address_edit_navigation_bar_id, 1);
        assertTrue(AppRunner.await(address::isFinishing, 10000));
        UserVo saved = onServer("acct_edit");
        assertEquals("FR", saved.getCountryCode());
        assertEquals("Bretagne", saved.getProvince());

        // back on the account screen
        account.pause().resume();
        assertEquals("Edited Name",
                ((TextView) account.get().findViewById(R.id.my_account_nickname_value_textview_id)).getText().toString());
        // The location cell shows the country name and the province joined by a comma with no
        // space.
        assertEquals(LocalUtils.getCountryNameByCountryCode("FR") + ",Bretagne",
                ((TextView) account.get().findViewById(R.id.my_account_location_value_textview_id)).getText().toString());
    }

    @Test
    public void changedPasswordIsTheOneToLogInWith() throws Exception {
        Activity main = changePassword("acct_pw", "secret2", "secret2");
        // The password test taps logout, and AppRunner.next opens the login screen that started;
        // logging in again with the new password must reach the main screen.
        Activity login = AppRunner.next(main);
        assertTrue(String.valueOf(login), login instanceof PHLoginActivity);
        assertTrue(LoginTest.logIn(login, "acct_pw", "secret2") instanceof PHMainFragmentActivity);
    }

    @Test
    public void changedPasswordIsTheConfirmedOne() throws Exception {
        // The new password has a trailing space and the confirmation does not. The screen still
        // accepts the change, and the confirmed value is the one that logs in.
        Activity main = changePassword("acct_pw_trim", "secret2 ", "secret2");
        assertTrue(LoginTest.logIn(AppRunner.next(main), "acct_pw_trim", "secret2") instanceof PHMainFragmentActivity);
    }

    /** Logs in with secret1, changes the password on the password screen and logs out; returns the main screen. */
    private static Activity changePassword(String username, String newPassword, String confirmPassword) throws Exception {
        Activity main = myselfTab(username, "secret1");
        main.findViewById(R.id.myself_account_cell_layout_id).performClick();
        Activity account = open(main, PHMyAccountActivity.class).get();
        account.findViewById(R.id.my_account_password_cell_layout_id).performClick();
        Activity password = open(account, PHPasswordModifyActivity.class).get();
        LoginTest.type(password, R.id.old_password_edittext_id, "secret1");
        LoginTest.type(password, R.id.new_password_edittext_id, newPassword);
        LoginTest.type(password, R.id.confirm_password_edittext_id, confirmPassword);
        LoginTest.tapBarButton(password, R.id.password_modify_navigation_bar_id, 1);
        // The screen finishes only after the change succeeds, so a timeout here means the server
        // refused it or the screen rejected the input.
        assertTrue(AppRunner.await(password::isFinishing, 10000));

        // Logging out is part of this helper, so callers find the login screen as the next
        // activity of main.
        main.findViewById(R.id.myself_logout_button_id).performClick();
        return main;
    }

    @Test
    public void headPhotoFromTheCameraIsUploaded() throws Exception {
        // Granting these permissions up front keeps the screen from asking for them, so the dialog
        // click leads straight to the camera intent.
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = myselfTab("acct_photo", "secret1");
        main.findViewById(R.id.myself_account_cell_layout_id).performClick();
        Activity account = open(main, PHMyAccountActivity.class).get();

        account.findViewById(R.id.my_account_head_photo_imageview_id).performClick();
        // The photo cell opens a choice dialog. Its positive button is the camera choice, as the
        // IMAGE_CAPTURE check below shows.
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, which includes starting the camera activity.
        shadowOf(Looper.getMainLooper()).idle();
        // the camera app takes the picture into the file it was given
        Intent camera = shadowOf(account).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera runs under Robolectric, so the test writes the picture at the path the app
        // gave the camera, in the app's external folder.
        writePicture(new File(FileUtils.getExternalDirPath(account), "padbot_temp.jpg"));
        // The result carries no data intent, so the app must take the picture from its own file
        // and not from the result.
        shadowOf(account).receiveResult(camera, Activity.RESULT_OK, null);
        // the crop app writes the cropped picture where it was asked to
        Intent crop = shadowOf(account).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent names its output file through EXTRA_OUTPUT; writing a picture there
        // plays the crop app's part.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()));
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The photo is uploaded in the background, and the current user's photo MD5 is filled in
        // only after the upload; it must then match the server's value.
        assertTrue(AppRunner.await(() -> DataContainer.getDataContainer().getCurrentUserVo().getPhotoMd5() != null, 10000));
        assertEquals(DataContainer.getDataContainer().getCurrentUserVo().getPhotoMd5(), onServer("acct_photo").getPhotoMd5());
    }

    @Test
    public void aboutFeedbackAndWebPageScreensOpen() throws Exception {
        Activity main = myselfTab("acct_about", "secret1");
        main.findViewById(R.id.myself_about_textview_id).performClick();
        Activity about = open(main, PHAboutActivity.class).get();
        // The about screen shows the version after a colon, so the label must end in ":" plus
        // APP_VERSION.
        assertTrue(((TextView) about.findViewById(R.id.about_padbot_version_label_id)).getText().toString()
                .endsWith(":" + PadBotPhoneConstants.APP_VERSION));

        main.findViewById(R.id.myself_feedback_textview_id).performClick();
        Activity feedback = open(main, PHFeedbackActivity.class).get();
        assertNotNull(shadowOf((WebView) feedback.findViewById(R.id.feedback_webView)).getLastLoadedUrl());

        // a page the app is asked to show (a system message or a push carries its title and address)
        String url = System.getProperty("padbot.server") + "notice.html";
        Intent page = new Intent(AppRunner.app(), PHWebViewActivity.class).putExtra("title", "Notice").putExtra("url", url);
        Activity web = Robolectric.buildActivity(PHWebViewActivity.class, page).setup().get();
        // The navigation bar's title view is found by its "title" tag, and it must show the title
        // extra.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview_webview)).getLastLoadedUrl());
        assertNotNull(web.findViewById(R.id.webview_navigation_bar).findViewWithTag("title"));
        assertEquals("Notice", ((TextView) web.findViewById(R.id.webview_navigation_bar).findViewWithTag("title")).getText());
    }

    @Test
    public void versionUpdateDownloadsTheNewBuild() throws Exception {
        byte[] build = "a newer build of the app".getBytes("UTF-8");
        // Publishing 99.0.0 makes the server offer a version newer than APP_VERSION, so the
        // check-update tap leads to a dialog.
        AppRunner.servers().cloud.publishApp(PadBotPhoneConstants.APP_TYPE, "99.0.0", "padbot-99.apk", build);
        // a phone with its storage mounted, that lets the app ask for installs
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With installs allowed, the app can go on to the installer intent that the end of the
        // test checks.
        shadowOf(AppRunner.app().getPackageManager()).setCanRequestPackageInstalls(true);
        Activity main = myselfTab("acct_update", "secret1");
        try {
            main.findViewById(R.id.myself_check_update_textview).performClick();
            // The update check runs in the background, so the test waits until a dialog is showing
            // before it taps the positive button to accept.
            assertTrue(AppRunner.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The app may start other services too, so the started services are read until
            // DownloadAppService appears; null means it was never started.
            Intent download = shadowOf(AppRunner.app()).getNextStartedService();
            while (download != null && !DownloadAppService.class.getName().equals(download.getComponent().getClassName())) {
                download = shadowOf(AppRunner.app()).getNextStartedService();
            }
            assertNotNull("the update starts DownloadAppService", download);
            ServiceController<DownloadAppService> service = Robolectric.buildService(DownloadAppService.class, download);
            // startCommand passes flags 0 and start id 1; the service downloads and then stops
            // itself, which the next line waits for.
            service.create().startCommand(0, 1);
            assertTrue(AppRunner.await(() -> shadowOf(service.get()).isStoppedBySelf(), 10000));

            File saved = new File(UpdateService.getInstance().getDownloadPackageFolderPath(AppRunner.app()), "padbot-99.apk");
            // The saved file must be byte for byte the published build, under the published file
            // name in the update service's download folder.
            assertArrayEquals(build, Files.readAllBytes(saved.toPath()));
            Intent install = shadowOf(AppRunner.app()).getNextStartedActivity();
            assertNotNull("the installer is asked to open the build", install);
            // The installer is asked through ACTION_VIEW with the package-archive MIME type.
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            // later tests of this JVM are offered no update
            AppRunner.servers().cloud.publishApp(PadBotPhoneConstants.APP_TYPE, PadBotPhoneConstants.APP_VERSION,
                    "padbot-current.apk", new byte[0]);
        }
    }

    /**
     * Writes a 64 by 64 solid-colour JPEG, so the app has a real image file to read.
     */
    private static void writePicture(File file) throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        // The target folder may not exist yet, and FileOutputStream fails without its parent.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
