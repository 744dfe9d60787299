/*
 * Runs the app's IceLink call screens end to end against the cloud servers that AppRunner starts.
 * Each test registers its parties and links them through cloud actions: friendship, and a one-way
 * calling grant set on or off. It then places or receives a call, reads the call id from a party's
 * call list, and only after the call screen opens builds a RobotPeer on that id as its session, so
 * the link can come up. The static helpers run in-call checks over the peer's data channel and set
 * device state; CloudCallsTest also uses pickPicture.
 */
package cn.zenrerio.padbotphone.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSSClient;
import com.google.gson.JsonParser;
import com.zenrerio.module.padbot.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.zenrerio.padbothone.speech.androidservice.SynthesiseService;
import cn.zenrerio.padbotlib.icelink.PBIcelinkView;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotphone.AccountSettingsTest;
import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.calling.CallingTest.Party;
import fm.SingleAction;
import fm.icelink.webrtc.DefaultProviders;
import webrtc.App;

/** A one-way call to a robot peer runs over IceLink, linked through the WebSync stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class IcelinkCallTest {

    /** The robot's side of the call: the same call library, joined to the call's session. */
    static class RobotPeer implements App.FMIcelinkConferenceInterface, App.FMIcelinkDataInterface {
        /**
         * The peer's call library instance; picturesBothWays, wifiSignalWeakAgain and the obstacle
         * check send their data messages through its sendMessage.
         */
        final App app = new App();
        /**
         * Every step result, link callback and received data message is stored here as a string.
         * Tests poll it with contains or stream matches, so arrival order and duplicates do not
         * matter. It is a concurrent queue, so the test thread can read it while callbacks add to
         * it.
         */
        final ConcurrentLinkedQueue<String> events = new ConcurrentLinkedQueue<String>();

        /**
         * Registers itself for conference and data callbacks before any step starts. It then runs
         * signalling, local media and conference in that order, waiting up to ten seconds for
         * "signalling ok" and then "media ok". Those waits' results are not asserted, so a failed
         * step shows up later as the test's wait for "up" timing out, with the events in the
         * failure message.
         */
        RobotPeer(String sessionId) throws Exception {
            app.setSessionId(sessionId);
            app.setIcelinkConferenceInterface(this);
            app.setIcelinkDataInterface(this);
            RelativeLayout container = new RelativeLayout(AppRunner.app());
            DefaultProviders.setAndroidContext(AppRunner.app());
            // The signalling server address comes from the padbot.websync.server system property.
            app.startSignalling(System.getProperty("padbot.websync.server"), into("signalling"));
            AppRunner.await(() -> events.contains("signalling ok"), 10000);
            app.startLocalMediaWithRemote(container, PBIcelinkView.getInstance(), into("media"));
            AppRunner.await(() -> events.contains("media ok"), 10000);
            // Its outcome is logged as "conference ok" or the error, but nothing waits on it here;
            // the tests wait for "up" instead.
            app.startConference("127.0.0.1:3478", "robot", "robot", into("conference"));
        }

        /**
         * Builds the completion callback for one step. A null error is logged as "<step> ok" and
         * anything else as "<step> <error>"; for example, into("media") called with null adds
         * "media ok", which the constructor waits for.
         */
        private SingleAction<String> into(final String step) {
            return new SingleAction<String>() {
                public void invoke(String error) {
                    events.add(step + " " + (error == null ? "ok" : error));
                }
            };
        }

        public void FMIcelinkLinkInitEvent() {
        }

        public void FMIcelinkLinkUpEvent() {
            // All three tests wait up to thirty seconds for this entry as the sign that the link
            // formed.
            events.add("up");
        }

        public void FMIcelinkLinkDownEvent() {
            events.add("down");
        }

        public void FMIcelinkDataLinkReceiveEvent(String message) {
            // Messages are stored unchanged, so tests compare exact JSON text such as {"b":"X1"}.
            events.add(message);
        }
    }

    /** Saving a picture shares it through the FileProvider, whose cache still holds an earlier test's folders. */
    @Before
    public void forgetSharedFolders() throws Exception {
        new AccountSettingsTest().forgetSharedFolders();
    }

    /** Drags a drive joystick of the screen upwards, as a finger does. */
    static void pushForward(View joystick, float centerY) {
        // Both events share one down time. The move comes 50 ms later at the same x and 60 px
        // higher; for example, a centerY of 100 moves the finger from y 100 to y 40. No ACTION_UP
        // is sent, so the stick stays held.
        long now = SystemClock.uptimeMillis();
        joystick.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, centerY, 0));
        joystick.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, centerY - 60, 0));
    }

    @Test
    public void callToRobotLinksUpAndDrivesItOverTheDataChannel() throws Exception {
        AppRunner.servers().cloud.registerUser("ice-robot", "pw", "ice-robot-nick");
        AppRunner.servers().cloud.registerUser("ice-phone", "pw", "ice-phone-nick");
        Party robot = new Party("ice-robot").login("pw");
        // the robot's owner befriends the phone user and lets them call the robot one way
        Party phone = new Party("ice-phone").login("pw");
        // The robot asks the phone user for friendship, the phone user agrees, and then the robot
        // grants them one-way calling with "io" set to "1".
        Party.post("cloudserver/sendFriendRequest.action", "stranger", robot.username, "l", robot.loginUuid, "userName", phone.username);
        Party.post("cloudserver/agreeAddFriend.action", "u", phone.username, "l", phone.loginUuid, "t", robot.username);
        Party.post("cloudserver/saveAuthSingleCalling.action", "u", robot.username, "l", robot.loginUuid, "f", phone.username, "io", "1");
        // a quick phrase the phone user keeps on the cloud
        Party.post("cloudserver/saveSpeechSnippet.action", "u", phone.username, "l", phone.loginUuid, "c", "Turn to the window");

        // Logs the app in as the phone user with the robot as a friend. robotApp's username and
        // loginUuid are what the later call-list, agree and state requests use.
        CallingTest.loginWithFriend("ice-phone", "ice-robot");
        Party robotApp = new Party("ice-robot").login("pw");
        // With single calling saved as on, the send screen that opens is asserted to be
        // PHCallingSendActivity.
        UserService.getInstance().saveSingleCalling(AppRunner.app(), true);
        Activity sending = CallingTest.placeCall("ice-robot");
        assertTrue(String.valueOf(sending), sending instanceof PHCallingSendActivity);

        // Polls until the robot's list holds exactly one call. The "ci" of that first entry is
        // then both the id agreed to and the session the peer joins.
        assertTrue(AppRunner.await(() -> CallingTest.callsOf(robotApp) == 1, 10000));
        String callId = CallingTest.calls(robotApp).get(0).getAsJsonObject().get("ci").getAsString();
        // the robot answers: its app is current and a robot is connected to it
        assertEquals(10000, Party.post("cloudserver/agreeCallingRequest.action", "u", robotApp.username, "l", robotApp.loginUuid,
                "c", callId, "dt", "robot", "rrc", "1", "v", "2.0.0").get("mc").getAsInt());

        // In this test the screen after the send screen is PHMessageIcelinkActivity; the
        // withdrawn-grant test below gets PHCallingIcelinkActivity instead.
        Activity inCall = CallingTest.awaitNext(sending);
        assertTrue(String.valueOf(inCall), inCall instanceof PHMessageIcelinkActivity);
        // The peer joins only now, with the call id as its IceLink session id.
        RobotPeer peer = new RobotPeer(callId);
        assertTrue(peer.events.toString(), AppRunner.await(() -> peer.events.contains("up"), 30000));

        // the screen shows the robot's video
        ViewGroup remote = inCall.findViewById(R.id.icelink_container);
        // The container is looked up once. The null check makes the wait return false instead of
        // throwing if the layout lacks it.
        assertTrue(AppRunner.await(() -> remote != null && remote.getChildCount() > 0, 10000));
        // Idling one second lets delayed UI updates run before checking that the remote surface
        // layout is hidden.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, inCall.findViewById(R.id.surface_remote_layout).getVisibility());

        View joystick = inCall.findViewById(R.id.anychat_control_left_layout_id);
        assertEquals(View.VISIBLE, joystick.getVisibility());
        pushForward(joystick, 100f);
        assertTrue(peer.events.toString(), AppRunner.await(() -> peer.events.contains("{\"b\":\"X1\"}"), 10000));

        // call settings: turning the robot's obstacle avoidance off reaches the robot
        inCall.findViewById(R.id.anychat_setting_config_layout).performClick();
        // The popup is taken as the app's latest one, so it must be read right after the click
        // that opens it.
        PopupWindow settings = shadowOf(AppRunner.app()).getLatestPopupWindow();
        assertTrue(String.valueOf(settings), settings instanceof PHCallingConfigPopup);
        CompoundButton avoidObstacles = settings.getContentView().findViewById(R.id.calling_config_auto_elude_switch);
        // The switch is flipped from whatever state it shows, and the expected message is built
        // from its new state. For example, if it was checked, it becomes unchecked and the peer
        // must receive {"a":false}.
        avoidObstacles.setChecked(!avoidObstacles.isChecked());
        String sent = "{\"a\":" + avoidObstacles.isChecked() + "}";
        assertTrue(peer.events.toString(), AppRunner.await(() -> peer.events.contains(sent), 10000));

        // a quick phrase from the cloud's list goes to the robot too
        inCall.findViewById(R.id.chat_quick_snippets_button).performClick();
        PopupWindow snippets = shadowOf(AppRunner.app()).getLatestPopupWindow();
        assertTrue(snippets instanceof QuickSnippetsPopupWindow);
        ListView list = snippets.getContentView().findViewById(R.id.chat_quick_snippet_list_view);
        // Row 0 is built straight from the adapter rather than from laid-out children. Only one
        // snippet was saved, so it must be that row.
        View first = list.getAdapter().getView(0, null, list);
        TextView phrase = first.findViewById(R.id.item_quick_snippet_textview);
        assertEquals("Turn to the window", phrase.getText().toString());
        phrase.performClick();
        assertTrue(peer.events.toString(), AppRunner.await(() -> peer.events.contains("{\"fm\":\"Turn to the window\"}"), 10000));
        // Both shared checks run in the live call, pictures first, then the Wi-Fi icon.
        picturesBothWays(inCall, peer);
        wifiSignalWeakAgain(inCall, peer);

        // hanging up ends the call on the cloud and closes the screen
        inCall.findViewById(R.id.calling_disconnect_image_view).performClick();
        // Passes only when the robot-side state of this call reads "5" and the screen is
        // finishing, both within ten seconds.
        assertTrue(AppRunner.await(() -> "5".equals(CallingTest.stateOf(robotApp, callId)) && inCall.isFinishing(), 10000));
    }

    @Test
    public void callWhoseOneWayGrantIsWithdrawnWhileRingingOpensTheTwoWayScreen() throws Exception {
        AppRunner.servers().cloud.registerUser("ice-robot2", "pw", "ice-robot2-nick");
        AppRunner.servers().cloud.registerUser("ice-phone2", "pw", "ice-phone2-nick");
        Party robot = new Party("ice-robot2").login("pw");
        Party phone = new Party("ice-phone2").login("pw");
        Party.post("cloudserver/sendFriendRequest.action", "stranger", robot.username, "l", robot.loginUuid, "userName", phone.username);
        Party.post("cloudserver/agreeAddFriend.action", "u", phone.username, "l", phone.loginUuid, "t", robot.username);
        Party.post("cloudserver/saveAuthSingleCalling.action", "u", robot.username, "l", robot.loginUuid, "f", phone.username, "io", "1");

        CallingTest.loginWithFriend("ice-phone2", "ice-robot2");
        // Wi-Fi and a front camera are set before the call is placed; the first test does not set
        // them.
        onWifi();
        frontCamera();
        Party robotApp = new Party("ice-robot2").login("pw");
        UserService.getInstance().saveSingleCalling(AppRunner.app(), true);
        Activity sending = CallingTest.placeCall("ice-robot2");
        assertTrue(String.valueOf(sending), sending instanceof PHCallingSendActivity);
        assertTrue(AppRunner.await(() -> CallingTest.callsOf(robotApp) == 1, 10000));
        String callId = CallingTest.calls(robotApp).get(0).getAsJsonObject().get("ci").getAsString();
        // while it rings, the robot's owner withdraws the one-way grant (a push tells the phone), then the robot answers
        Party.post("cloudserver/saveAuthSingleCalling.action", "u", robotApp.username, "l", robotApp.loginUuid, "f", phone.username, "io", "0");
        assertTrue(AppRunner.await(() -> !CallingTest.friend("ice-robot2").getIsBeAllowSingleCalling(), 10000));
        assertEquals(10000, Party.post("cloudserver/agreeCallingRequest.action", "u", robotApp.username, "l", robotApp.loginUuid,
                "c", callId, "dt", "robot", "rrc", "1", "v", "2.0.0").get("mc").getAsInt());

        Activity inCall = CallingTest.awaitNext(sending);
        // With the grant withdrawn, the screen that opens is the two-way PHCallingIcelinkActivity.
        assertTrue(String.valueOf(inCall), inCall instanceof PHCallingIcelinkActivity);
        RobotPeer peer = new RobotPeer(callId);
        assertTrue(peer.events.toString(), AppRunner.await(() -> peer.events.contains("up"), 30000));

        // the robot's video is on the screen, the connecting cartoon gone
        ViewGroup remote = inCall.findViewById(R.id.icelink_container);
        assertTrue(AppRunner.await(() -> remote != null && remote.getChildCount() > 0, 10000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, inCall.findViewById(R.id.surface_remote_layout).getVisibility());

        View joystick = inCall.findViewById(R.id.anychat_control_left_layout_id);
        assertEquals(View.VISIBLE, joystick.getVisibility());
        pushForward(joystick, 100f);
        assertTrue(peer.events.toString(), AppRunner.await(() -> peer.events.contains("{\"b\":\"X1\"}"), 10000));
        picturesBothWays(inCall, peer);
        wifiSignalWeakAgain(inCall, peer);

        // a robot of the 1900 line marks its quiet sensors with a dash
        peer.app.sendMessage("{\"ver\":\"1950\",\"inf\":\"12,-,-\"}");
        // After the message above, the test expects the robot_obstacle_left_right drawable within
        // ten seconds.
        ImageView obstacle = inCall.findViewById(R.id.calling_anychat_obstacle_infra_image_view);
        assertTrue(AppRunner.await(() -> obstacle.getDrawable() != null
                && shadowOf(obstacle.getDrawable()).getCreatedFromResId() == R.drawable.robot_obstacle_left_right, 10000));
    }

    @Test
    public void oneWayCallFromAnAllowedFriendIsAnsweredByItself() throws Exception {
        AppRunner.servers().cloud.registerUser("ice-caller", "pw", "ice-caller-nick");
        AppRunner.servers().cloud.registerUser("ice-face", "pw", "ice-face-nick");
        Party caller = new Party("ice-caller").login("pw");
        Party face = new Party("ice-face").login("pw");
        Party.post("cloudserver/sendFriendRequest.action", "stranger", caller.username, "l", caller.loginUuid, "userName", face.username);
        Party.post("cloudserver/agreeAddFriend.action", "u", face.username, "l", face.loginUuid, "t", caller.username);
        // the app's user lets this friend call them one way
        Party.post("cloudserver/saveAuthSingleCalling.action", "u", face.username, "l", face.loginUuid, "f", caller.username, "io", "1");

        Activity main = CallingTest.loginWithFriend("ice-face", "ice-caller");
        CallingTest.onTop(main);
        onWifi();
        frontCamera();
        // the system binds the face screen to the speech synthesis service
        Intent synthesis = new Intent(AppRunner.app(), SynthesiseService.class);
        // Registers the binder of a created SynthesiseService, so the face screen's bindService
        // for this component connects to it.
        shadowOf(AppRunner.app()).setComponentNameAndServiceForBindService(synthesis.getComponent(),
                Robolectric.buildService(SynthesiseService.class, synthesis).create().get().onBind(synthesis));
        // The caller logs in again after the app's login, and this login's loginUuid is the one
        // sent with the calling request.
        caller = new Party("ice-caller").login("pw");
        // The call is requested with "t" set to "1", and its id is read from callingRequestVo.ci
        // in the response.
        String callId = Party.post("cloudserver/sendCallingRequest.action", "initiatorName", caller.username,
                "loginUuid", caller.loginUuid, "receiverName", "ice-face", "t", "1")
                .getAsJsonObject("callingRequestVo").get("ci").getAsString();

        Activity answering = CallingTest.awaitNext(main);
        assertTrue(String.valueOf(answering), answering instanceof PHFaceIcelinkActivity);
        // An effectively final copy for the lambda below, because caller was reassigned above.
        Party callerParty = caller;
        // No test code answers here, so a caller-side state of "2" comes from the face screen
        // answering on its own.
        assertTrue(AppRunner.await(() -> "2".equals(CallingTest.stateOf(callerParty, callId)), 10000));
        RobotPeer peer = new RobotPeer(callId);
        assertTrue(peer.events.toString(), AppRunner.await(() -> peer.events.contains("up"), 30000));
    }

    /** In a call: a picture picked from the gallery reaches the robot; one the robot sends shows and is saved. */
    static void picturesBothWays(Activity inCall, RobotPeer peer) throws Exception {
        // A 40 by 30 PNG is written into the screen's cache directory and used both for the upload
        // and as the robot's picture.
        File picked = new File(inCall.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickPicture(inCall, picked);
        // Waits for any data message starting with {"in":, then takes the first one and checks
        // that the name it carries exists as a file in the "padbot" bucket folder.
        assertTrue(peer.events.toString(), AppRunner.await(() -> peer.events.stream().anyMatch(e -> e.startsWith("{\"in\":")), 10000));
        String sent = peer.events.stream().filter(e -> e.startsWith("{\"in\":")).findFirst().get();
        File store = OSSClient.bucketFolder("padbot");
        assertTrue(new File(store, JsonParser.parseString(sent).getAsJsonObject().get("in").getAsString()).isFile());

        // the robot puts a picture in the store and names it over the data channel
        String fromRobot = "robot-" + System.nanoTime() + ".png";
        Files.copy(picked.toPath(), new File(store, fromRobot).toPath());
        peer.app.sendMessage("{\"in\":\"" + fromRobot + "\"}");
        View shown = inCall.findViewById(R.id.calling_anychat_show_image_frame_layout);
        ImageView picture = inCall.findViewById(R.id.calling_anychat_show_image_image_view);
        // The robot's picture gets twenty seconds, twice the other waits, to show.
        assertTrue(AppRunner.await(() -> shown.getVisibility() == View.VISIBLE && picture.getDrawable() != null, 20000));
        inCall.findViewById(R.id.calling_anychat_save_image_view).performClick();
        // The toast is compared with literal English text, not with a string resource.
        assertEquals("Picture saved.", ShadowToast.getTextOfLatestToast());
    }

    /** In a call: the user picks the given file from the gallery, with the storage mounted and allowed. */
    static void pickPicture(Activity inCall, File picked) {
        // Permissions and mounted storage are set before the click.
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        inCall.findViewById(R.id.anychat_setting_picture_layout).performClick();
        // Answers the activity the click started for a result with RESULT_OK and a "filePath"
        // extra. getNextStartedActivityForResult consumes that start, so each call expects one new
        // start.
        shadowOf(inCall).receiveResult(shadowOf(inCall).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("filePath", picked.getPath()));
    }

    /** In a call: the robot's Wi-Fi icon follows its signal: weak (the icon blinks), better, then weak again. */
    static void wifiSignalWeakAgain(Activity inCall, RobotPeer peer) {
        ImageView wifi = inCall.findViewById(R.id.calling_anychat_wifi_imageview);
        // Levels 4, 2, 4 map to robot_wifi_4, robot_wifi_2 and robot_wifi_4. The third step shows
        // the icon goes back to weak after a better reading.
        for (int level : new int[] {4, 2, 4}) {
            peer.app.sendMessage("{\"ns\":\"" + level + "\"}");
            // Only 4 and 2 are sent, so this two-way choice covers every level used.
            int icon = level == 4 ? R.drawable.robot_wifi_4 : R.drawable.robot_wifi_2;
            assertTrue("signal " + level, AppRunner.await(() -> wifi.getDrawable() != null
                    && shadowOf(wifi.getDrawable()).getCreatedFromResId() == icon, 10000));
        }
    }

    /** Plays the device: it has a front camera, which the call screens film their user with. */
    static void frontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered as front-facing.
        ShadowCamera.addCameraInfo(0, front);
    }

    /** Plays the device: it is on a Wi-Fi network. */
    static void onWifi() {
        ConnectivityManager manager = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as a connected Wi-Fi network.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
