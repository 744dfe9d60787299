/*
 * Drives the app's start from the launcher under Robolectric: a user with no saved login lands on
 * PHLoginActivity, the splash opens its next screen only once even when left and returned to, and
 * a remembered user lands on PHMainFragmentActivity while BackLoginService renews the login. Each
 * test first calls AppRunner.servers() so the app has servers to talk to, then AppRunner.launch()
 * for the screen the start ends on. Main-looper time is advanced with ShadowLooper so delayed
 * splash steps run, and started activities and services are read from Robolectric's shadow queues;
 * the background login service is then created and started by hand.
 */
package cn.zenrerio.padbotphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import com.zenrerio.module.padbot.R;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotphone.androidservice.BackLoginService;
import cn.zenrerio.padbotphone.login.PHLoginActivity;
import cn.zenrerio.padbotphone.main.PHMainFragmentActivity;
import cn.zenrerio.padbotphone.welcome.PHWelcomeActivity;

/** The start from the launcher, for a new user and for a remembered login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserSeesTheLoginScreen() throws Exception {
        AppRunner.servers();
        Activity screen = AppRunner.launch();
        assertTrue(String.valueOf(screen), screen instanceof PHLoginActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void splashLeftAndReturnedToOpensTheNextScreenOnce() throws Exception {
        AppRunner.servers();
        ActivityController<PHWelcomeActivity> splash = Robolectric.buildActivity(PHWelcomeActivity.class).setup();
        // One second of looper time passes first, so the pause and resume come after the splash
        // has been running for a while, not straight after setup.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Pause, stop, restart and resume replay leaving the app and coming back; a splash that
        // posted its forward step again on resume would open two screens.
        splash.pause().stop().restart().resume();
        // Three more seconds let every delayed step posted so far run before the count.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        int opened = 0;
        // Each call takes one intent off the queue, so the loop counts every screen the splash
        // asked to open.
        while (shadowOf(splash.get()).getNextStartedActivity() != null) {
            opened++;
        }
        assertEquals(1, opened);
    }

    @Test
    public void rememberedLoginOpensTheMainScreenAndLogsInAgainInTheBackground() throws Exception {
        AppRunner.servers().cloud.registerUser("start_back", "secret1", "Back Starter");
        Activity first = LoginTest.logIn(AppRunner.launch(), "start_back", "secret1");
        assertTrue(first instanceof PHMainFragmentActivity);
        // Finishing the first main screen leaves only the saved login for the second launch to
        // start from.
        first.finish();

        // the app starts again: nothing of the last run is held in memory
        DataContainer.destroyContainer();
        // With the container cleared, reaching the main screen here proves the launch used the
        // stored login alone.
        Activity screen = AppRunner.launch();
        assertTrue(String.valueOf(screen), screen instanceof PHMainFragmentActivity);
        for (int tab : new int[] {R.id.tab_rb_robot, R.id.tab_rb_account, R.id.tab_rb_more}) {
            assertEquals(View.VISIBLE, screen.findViewById(tab).getVisibility());
        }
        assertNotNull(screen.findViewById(R.id.main_main_fragment_layout));

        // the splash asked for the background login: run the service it started
        Intent backLogin = null;
        // The whole queue is drained and the last BackLoginService intent kept, since other
        // services started during launch share the queue.
        for (Intent i = shadowOf(AppRunner.app()).getNextStartedService(); i != null;
                i = shadowOf(AppRunner.app()).getNextStartedService()) {
            if (BackLoginService.class.getName().equals(i.getComponent().getClassName())) {
                backLogin = i;
            }
        }
        assertNotNull("the splash starts BackLoginService", backLogin);
        assertEquals("start_back", backLogin.getStringExtra("username"));
        // The recorded intent, with its username extra, is handed to a ServiceController because
        // Robolectric does not run the service on its own.
        ServiceController<BackLoginService> service = Robolectric.buildService(BackLoginService.class, backLogin);
        service.create().startCommand(0, 1);
        // the service stops itself once the server took the login; the nickname comes from the server
        assertTrue(AppRunner.await(() -> shadowOf(service.get()).isStoppedBySelf(), 10000));
        // The nickname is read only after the service stopped itself, so the server's reply has
        // been stored by then.
        assertEquals("Back Starter", DataContainer.getDataContainer().getCurrentUserVo().getNickname());
    }
}
