/*
 * Checks under Robolectric that MediaSoundService plays a call's ring and releases it, and that
 * the app keeps working when the wear companion has no watch to reach. The ring tests register
 * media info for the ring's raw-resource URI with ShadowMediaPlayer and record every MediaPlayer
 * created through a create listener, so the player the service builds can be inspected afterwards.
 * Started and stopped service intents are read from the application's shadow queues, and
 * MediaSoundService is driven by hand through ServiceController, because Robolectric only records
 * a started service and does not run it. The wear test swaps the default uncaught-exception
 * handler to collect crashes from any thread and restores it at the end.
 */
package cn.zenrerio.padbotphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.zenrerio.module.padbot.R;

import cn.zenrerio.padbotlib.androidservice.MediaSoundService;
import cn.zenrerio.padbotphone.calling.PHCallingSendActivity;
import cn.zenrerio.padbotphone.login.PHLoginActivity;
import cn.zenrerio.padbotphone.service.PadBotWearService;

/** The call rings (MediaSoundService) and the wear companion with no watch near. */
@RunWith(RobolectricTestRunner.class)
public class SoundAndWearTest {

    @Test
    public void outgoingCallRingsUntilHangUp() throws Exception {
        AppRunner servers = AppRunner.servers();
        servers.cloud.registerUser("ring_user", "secret1", "Ringer");
        servers.cloud.registerUser("ring_friend", "secret1", "Friend");
        Activity main = RobotTest.logIn(AppRunner.launch(), "ring_user", "secret1");
        assertNotNull(main);
        // the ring is a raw resource of the app; the media framework is told how long it plays
        String ring = "android.resource://" + AppRunner.app().getPackageName() + "/" + R.raw.calling_send_bg;
        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // it; here the ring gets a 3000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the one the service makes can be
        // picked out later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Empties the queue of started services, so the next intent read after the call screen
        // opens is the one that screen started.
        while (shadowOf(AppRunner.app()).getNextStartedService() != null) {
            // services the log-in started
        }

        // a call to a friend, as the friend's screen places it
        Intent call = new Intent(main, PHCallingSendActivity.class);
        call.putExtra("friendUsername", "ring_friend");
        call.putExtra("friendNickname", "Friend");
        call.putExtra("callingTool", "0");
        ActivityController<PHCallingSendActivity> callScreen = Robolectric.buildActivity(PHCallingSendActivity.class, call)
                .setup();
        Activity calling = callScreen.get();
        // The call screen's setup must have asked for MediaSoundService; the intent is only
        // recorded, so the next lines build and start the service with it.
        Intent sound = shadowOf(AppRunner.app()).getNextStartedService();
        assertNotNull("ring started", sound);
        assertEquals(MediaSoundService.class.getName(), sound.getComponent().getClassName());
        ServiceController<MediaSoundService> service = Robolectric.buildService(MediaSoundService.class, sound)
                .create().startCommand(0, 1);

        // The player made by the service's start command is the most recently created one, so it
        // is taken from the end of the list.
        MediaPlayer player = players.get(players.size() - 1);
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(R.raw.calling_send_bg, shadow.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        // Looping is what keeps the ring going past its 3000 ms length until the service is
        // stopped.
        assertTrue("rings until answered", player.isLooping());

        // hanging up stops the ring
        calling.findViewById(R.id.send_end_call_button).performClick();
        // The end-call tap must ask for the ring service to stop; since the stop is only recorded,
        // destroy() is called by hand and the player must then be in END state.
        Intent stopped = shadowOf(AppRunner.app()).getNextStoppedService();
        assertNotNull("ring stopped", stopped);
        assertEquals(MediaSoundService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
        callScreen.pause().stop().destroy();
    }

    @Test
    public void ringStartedAgainIsSilencedWhenTheRingStops() {
        String ring = "android.resource://" + AppRunner.app().getPackageName() + "/" + R.raw.calling_receive_bg;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ring), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        Intent sound = new Intent(AppRunner.app(), MediaSoundService.class);
        // Two start commands in a row may each make a player; after one destroy, every recorded
        // player, from the first start as well as the second, must be released.
        ServiceController<MediaSoundService> service = Robolectric.buildService(MediaSoundService.class, sound)
                .create().startCommand(0, 1).startCommand(0, 2);
        service.destroy();

        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void appRunsWithTheWearCompanionAndNoWatchNear() throws Exception {
        AppRunner.servers();
        List<Throwable> crashes = new ArrayList<>();
        // The earlier handler is kept so the finally block can put it back; otherwise later tests
        // in the same process would keep this collecting handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // the splash starts the wear service; the app goes on to the login screen
            Activity login = AppRunner.launch();
            assertTrue(String.valueOf(login), login instanceof PHLoginActivity);
            // telling the watch about a call reaches no watch and harms nothing
            PadBotWearService.getInstance(login).sendMessage("/call-activity", "Caller");
            // The condition is never true, so await simply runs to its 300 ms limit, giving
            // background work time to fail before crashes is checked.
            AppRunner.await(() -> false, 300);
            // Asserting null on the first crash, rather than on isEmpty, puts the crash itself
            // into the failure message.
            assertNull(crashes.isEmpty() ? null : crashes.get(0));
            assertTrue(login.findViewById(R.id.login_button).isEnabled());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
