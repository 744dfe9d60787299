/*
 * Launches the app under Robolectric from its launcher and prints the simple class name of each
 * screen it reaches. When the start.login property is set, it registers that account with the
 * cloud server from AppRunner.servers(), fills in the login screen and taps log in, then prints
 * the screen that follows. It then launches once more to show where a returning user lands.
 * Without the property, or when the launch yields no screen, only the first screen is printed.
 */
package cn.zenrerio.padbotphone;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zenrerio.module.padbot.R;

/**
 * The start command (README): mvn -q test -Dtest=AppStart [-Dstart.login=name:password].
 * Starts the stand-in servers and the app from its launcher activity, and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRunner servers = AppRunner.servers();
        System.out.println("screen: splash (PHWelcomeActivity)");
        Activity screen = show(AppRunner.launch());
        String login = System.getProperty("start.login");
        if (login == null || screen == null) {
            return;
        }
        // Limit 2 keeps later colons in the password, so "ann:a:b" gives name "ann" and password
        // "a:b"; a value with no colon has no user[1] and throws ArrayIndexOutOfBoundsException.
        String[] user = login.split(":", 2);
        // The username doubles as the nickname.
        servers.cloud.registerUser(user[0], user[1], user[0]);
        ((EditText) screen.findViewById(R.id.user_name_edit_text)).setText(user[0]);
        ((EditText) screen.findViewById(R.id.password_edit_text)).setText(user[1]);
        ((Button) screen.findViewById(R.id.login_button)).performClick();
        Activity loggedIn = screen;
        // The wait's result is not checked, so the next screen is printed even if the login screen
        // is still open after 10 s.
        AppRunner.await(() -> loggedIn.isFinishing(), 10000);
        show(AppRunner.next(loggedIn));
        System.out.println("-- started again, as a returning user --");
        System.out.println("screen: splash (PHWelcomeActivity)");
        show(AppRunner.launch());
    }

    /**
     * Returns its argument so a launch can be printed and kept in one expression; null prints as
     * "(none)".
     */
    private static Activity show(Activity screen) {
        System.out.println("screen: " + (screen == null ? "(none)" : screen.getClass().getSimpleName()));
        return screen;
    }
}
