/*
 * Robolectric tests that drive the login, register, third-party register, user agreement and
 * reset-password screens by typing into fields and tapping buttons. They then check the next
 * screen, the latest toast, DataContainer, or the cloud server's own view of the session. Accounts
 * are created through AppRunner.servers().cloud before the app is launched, so the app finds them
 * when it asks the server. The static helpers (logIn, type, tapBarButton, toastShown, sessionOpen)
 * are package-visible shared steps. sessionOpen and the agreement test build URLs by appending
 * paths to the padbot.server property, so that value has to end with a slash.
 */
package cn.zenrerio.padbotphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.zenrerio.module.padbot.R;

import cn.sharesdk.facebook.Facebook;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotphone.login.PHLoginActivity;
import cn.zenrerio.padbotphone.login.PHRegisterActivity;
import cn.zenrerio.padbotphone.login.PHResetPasswordActivity;
import cn.zenrerio.padbotphone.login.PHThirdPartyRegisterActivity;
import cn.zenrerio.padbotphone.login.PHUserAgreementActivity;
import cn.zenrerio.padbotphone.main.PHMainFragmentActivity;

/** Log in and out, register (also third-party, user agreement), reset password: from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Types the account on the login screen, taps log in and returns the screen it opens. */
    static Activity logIn(Activity loginScreen, String username, String password) {
        // String.valueOf as the message makes a failure name the screen actually shown, or "null".
        assertTrue(String.valueOf(loginScreen), loginScreen instanceof PHLoginActivity);
        type(loginScreen, R.id.user_name_edit_text, username);
        type(loginScreen, R.id.password_edit_text, password);
        loginScreen.findViewById(R.id.login_button).performClick();
        // The login answer arrives asynchronously, so this waits up to 10000 ms for the screen to
        // finish before asking AppRunner for the screen it started.
        assertTrue("login finishes", AppRunner.await(loginScreen::isFinishing, 10000));
        return AppRunner.next(loginScreen);
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not an EditText.
     */
    static void type(Activity screen, int editTextId, String text) {
        ((EditText) screen.findViewById(editTextId)).setText(text);
    }

    /** Taps a navigation bar's left (0) or right (1) button. */
    static void tapBarButton(Activity screen, int navigationBarId, int which) {
        // The bar's buttons are matched by an Integer tag through equals, so a tag stored as the
        // String "1" would not be found and performClick would hit null.
        screen.findViewById(navigationBarId).findViewWithTag(Integer.valueOf(which)).performClick();
    }

    static boolean toastShown(int stringId) {
        // Only the most recent toast counts; with no toast yet the text is null and equals gives
        // false, so this can be polled inside await.
        return AppRunner.app().getString(stringId).equals(ShadowToast.getTextOfLatestToast());
    }

    /** Asks the cloud stand-in whether the login session is still open. */
    static boolean sessionOpen(String username, String loginUuid) {
        try {
            // Username and uuid go into the query unencoded, so they must already be URL-safe, as
            // the plain names these tests use are.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("padbot.server")
                    + "cloudserver/syncUserInfoByLoginUuid.action?u=" + username + "&l=" + loginUuid).openConnection();
            try (InputStream in = connection.getInputStream()) {
                JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                // The server answers a JSON object whose boolean "v" is true while the session
                // lasts; a missing "v" throws NullPointerException.
                return answer.get("v").getAsBoolean();
            }
        } catch (IOException e) {
            // Rethrown unchecked so the method can be called without a throws clause, as inside
            // the await lambda below.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void logInAndLogOut() throws Exception {
        // The nickname "In Out" is what the more tab must show below.
        AppRunner.servers().cloud.registerUser("login_out", "secret1", "In Out");
        Activity main = logIn(AppRunner.launch(), "login_out", "secret1");
        assertTrue(String.valueOf(main), main instanceof PHMainFragmentActivity);

        // The more tab builds its content after the click, so the logout button is waited for for
        // up to 2 s before it is used.
        main.findViewById(R.id.tab_rb_more).performClick();
        AppRunner.await(() -> main.findViewById(R.id.myself_logout_button_id) != null, 2000);
        TextView nickname = main.findViewById(R.id.myself_account_nickname_textview_id);
        assertEquals("In Out", nickname.getText().toString());
        // The uuid is read before logging out, because the session is checked again afterwards.
        String session = DataContainer.getDataContainer().getLoginUuid();
        assertTrue(sessionOpen("login_out", session));
        main.findViewById(R.id.myself_logout_button_id).performClick();
        // Logout closes the main screen at once, so this is asserted without waiting.
        assertTrue(main.isFinishing());
        Activity login = AppRunner.next(main);
        assertTrue(String.valueOf(login), login instanceof PHLoginActivity);
        // the account is kept for the next log-in
        assertEquals("login_out", ((EditText) login.findViewById(R.id.user_name_edit_text)).getText().toString());

        // the server ended the session
        assertTrue(AppRunner.await(() -> !sessionOpen("login_out", session), 10000));

        // the next start asks for a log-in again
        Activity restart = AppRunner.launch();
        assertTrue(String.valueOf(restart), restart instanceof PHLoginActivity);
    }

    @Test
    public void wrongPasswordShowsTheAppsMessage() throws Exception {
        // A null nickname is enough here: the test only needs the password check.
        AppRunner.servers().cloud.registerUser("login_wrong", "secret1", null);
        Activity login = AppRunner.launch();
        type(login, R.id.user_name_edit_text, "login_wrong");
        type(login, R.id.password_edit_text, "not-it");
        login.findViewById(R.id.login_button).performClick();
        // The app's wrong-password message must appear as a toast within 10 s, and the login
        // screen stays open for another try.
        assertTrue(AppRunner.await(() -> toastShown(R.string.messagecode_password_error), 10000));
        assertFalse(login.isFinishing());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void registerFromTheLoginScreenThenLoggedIn() throws Exception {
        // The result is unused; the call only ensures the servers exist before the app launches.
        AppRunner.servers();
        Activity login = AppRunner.launch();
        login.findViewById(R.id.register_button).performClick();
        Activity register = AppRunner.next(login);
        assertTrue(String.valueOf(register), register instanceof PHRegisterActivity);

        // no user agreement outside Chinese; the password is hidden as typed
        assertFalse(register.findViewById(R.id.tv_padbot_user_agreement_prefix).isShown());
        assertFalse(register.findViewById(R.id.tv_padbot_user_agreement).isShown());
        EditText password = register.findViewById(R.id.register_password_edit_text);
        // PasswordTransformationMethod is what masks each typed character.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // a name already taken is refused with the app's message
        AppRunner.servers().cloud.registerUser("reg_taken_1", "secret1", null);
        type(register, R.id.register_email_edit_text, "new_user@example.com");
        type(register, R.id.register_user_name_edit_text, "reg_taken_1");
        type(register, R.id.register_password_edit_text, "secret12");
        // Tag 1 is the bar's right button, which submits the form.
        tapBarButton(register, R.id.register_navigation_bar, 1);
        assertTrue(AppRunner.await(() -> toastShown(R.string.messagecode_this_user_name_has_already_been_used), 10000));
        // A refused name keeps the register screen open, with its fields still filled.
        assertFalse(register.isFinishing());

        // Only the name changes; the address and password typed above are sent again.
        type(register, R.id.register_user_name_edit_text, "reg_user_1");
        tapBarButton(register, R.id.register_navigation_bar, 1);
        // registered, then logged in with the new account
        assertTrue(AppRunner.await(register::isFinishing, 10000));
        Activity main = AppRunner.next(register);
        assertTrue(String.valueOf(main), main instanceof PHMainFragmentActivity);
        // The new account is the one the app now holds as current user.
        assertEquals("reg_user_1", DataContainer.getDataContainer().getCurrentUsername());
    }

    @Test
    public void registerWithAnAddressWhoseDomainEndingIsLong() throws Exception {
        AppRunner.servers();
        Activity login = AppRunner.launch();
        login.findViewById(R.id.register_button).performClick();
        Activity register = AppRunner.next(login);
        // The domain ends in six letters, ".online"; the test checks that such an address still
        // registers.
        type(register, R.id.register_email_edit_text, "reg_user_2@example.online");
        type(register, R.id.register_user_name_edit_text, "reg_user_2");
        type(register, R.id.register_password_edit_text, "secret12");
        tapBarButton(register, R.id.register_navigation_bar, 1);
        assertTrue(AppRunner.await(register::isFinishing, 10000));
        assertTrue(AppRunner.next(register) instanceof PHMainFragmentActivity);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void userAgreementShownInChineseOnTheRegisterScreen() throws Exception {
        // The zh-rCN qualifier from the Config annotation is what makes the agreement links
        // visible.
        AppRunner.servers();
        Activity login = AppRunner.launch();
        login.findViewById(R.id.register_button).performClick();
        Activity register = AppRunner.next(login);
        assertTrue(register.findViewById(R.id.tv_padbot_user_agreement_prefix).isShown());
        register.findViewById(R.id.tv_padbot_user_agreement).performClick();
        Activity agreement = AppRunner.next(register);
        assertTrue(String.valueOf(agreement), agreement instanceof PHUserAgreementActivity);

        // a page the server does not have is left to the web view to load, not shown blank
        WebView web = agreement.findViewById(R.id.wv_user_agreement);
        // A null from shouldInterceptRequest means the client supplies no response itself, leaving
        // the web view to fetch the URL.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web,
                System.getProperty("padbot.server") + "agreement/missing.html"));
    }

    @Test
    public void thirdPartyAccountRegistersThenLogsIn() throws Exception {
        AppRunner.servers();
        // the user has authorised the app on the platform (the share SDK keeps that account)
        AppRunner.app().getSharedPreferences("cn_sharesdk_" + Facebook.NAME, Context.MODE_PRIVATE).edit()
                .putString("userId", "fb-700001").putString("userName", "Face Book").commit();
        // commit() writes the preferences synchronously, so the saved account is there before the
        // login screen starts.
        Activity login = AppRunner.launch();
        login.findViewById(R.id.facebook).performClick();
        // Tapping the platform button does not finish the login screen, so the wait is for a
        // started activity instead.
        assertTrue(AppRunner.await(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null, 10000));
        Activity register = AppRunner.next(login);
        assertTrue(String.valueOf(register), register instanceof PHThirdPartyRegisterActivity);

        // Only a username is asked for; the account itself comes from the preferences stored
        // above.
        type(register, R.id.third_party_register_user_name_edit_text, "third_party_1");
        tapBarButton(register, R.id.third_party_register_navigation_bar, 1);
        assertTrue(AppRunner.await(register::isFinishing, 10000));
        Activity main = AppRunner.next(register);
        assertTrue(String.valueOf(main), main instanceof PHMainFragmentActivity);
    }

    @Test
    public void resetPasswordFromTheLoginScreen() throws Exception {
        // Registering the user first gives the server an account at reset_pw@localhost.
        AppRunner.servers().cloud.registerUser("reset_pw", "secret1", null);
        Activity login = AppRunner.launch();
        login.findViewById(R.id.reset_password_text_view).performClick();
        Activity reset = AppRunner.next(login);
        assertTrue(String.valueOf(reset), reset instanceof PHResetPasswordActivity);

        // no account has this address
        type(reset, R.id.reset_password_email_edit_text, "nobody@localhost");
        // Tag 1, the bar's right button, sends the reset request.
        tapBarButton(reset, R.id.reset_password_navigation_bar, 1);
        assertTrue(AppRunner.await(() -> toastShown(R.string.login_reset_message_to_reset_the_password_failure), 10000));
        // A failed reset shows the failure toast and keeps the screen open for another address.
        assertFalse(reset.isFinishing());

        // the account's address (the stand-in registers name@localhost)
        type(reset, R.id.reset_password_email_edit_text, "reset_pw@localhost");
        tapBarButton(reset, R.id.reset_password_navigation_bar, 1);
        // A successful request closes the reset screen.
        assertTrue(AppRunner.await(reset::isFinishing, 10000));
    }
}
