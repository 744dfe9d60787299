package cn.zenrerio.padbotphone.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenrerio.module.padbot.R;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.zenrerio.padbotlib.icelink.PBIcelinkView;
import cn.zenrerio.padbotlib.service.UserService;
import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.calling.CallingTest.Party;
import fm.SingleAction;
import fm.icelink.webrtc.DefaultProviders;
import webrtc.App;

/** J12: a one-way call to a robot peer runs over IceLink, linked through the WebSync stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class IcelinkCallTest {

    /** The robot's side of the call: the same call library, joined to the call's session. */
    static class RobotPeer implements App.FMIcelinkConferenceInterface, App.FMIcelinkDataInterface {
        final App app = new App();
        final ConcurrentLinkedQueue<String> events = new ConcurrentLinkedQueue<String>();

        RobotPeer(String sessionId) throws Exception {
            app.setSessionId(sessionId);
            app.setIcelinkConferenceInterface(this);
            app.setIcelinkDataInterface(this);
            RelativeLayout container = new RelativeLayout(AppRunner.app());
            DefaultProviders.setAndroidContext(AppRunner.app());
            app.startSignalling(System.getProperty("padbot.websync.server"), into("signalling"));
            AppRunner.await(() -> events.contains("signalling ok"), 10000);
            app.startLocalMediaWithRemote(container, PBIcelinkView.getInstance(), into("media"));
            AppRunner.await(() -> events.contains("media ok"), 10000);
            app.startConference("127.0.0.1:3478", "robot", "robot", into("conference"));
        }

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
            events.add("up");
        }

        public void FMIcelinkLinkDownEvent() {
            events.add("down");
        }

        public void FMIcelinkDataLinkReceiveEvent(String message) {
            events.add(message);
        }
    }

    /** Drags a drive joystick of the screen upwards, as a finger does. */
    static void pushForward(View joystick, float centerY) {
        long now = SystemClock.uptimeMillis();
        joystick.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, centerY, 0));
        joystick.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, centerY - 60, 0));
    }

    @Test
    public void callToRobotLinksUpAndDrivesItOverTheDataChannel() throws Exception {
        AppRunner.servers().cloud.registerUser("j12-robot", "pw", "j12-robot-nick");
        AppRunner.servers().cloud.registerUser("j12-phone", "pw", "j12-phone-nick");
        Party robot = new Party("j12-robot").login("pw");
        // the robot's owner befriends the phone user and lets them call the robot one way
        Party phone = new Party("j12-phone").login("pw");
        Party.post("cloudserver/sendFriendRequest.action", "stranger", robot.username, "l", robot.loginUuid, "userName", phone.username);
        Party.post("cloudserver/agreeAddFriend.action", "u", phone.username, "l", phone.loginUuid, "t", robot.username);
        Party.post("cloudserver/saveAuthSingleCalling.action", "u", robot.username, "l", robot.loginUuid, "f", phone.username, "io", "1");

        CallingTest.loginWithFriend("j12-phone", "j12-robot");
        Party robotApp = new Party("j12-robot").login("pw");
        UserService.getInstance().saveSingleCalling(AppRunner.app(), true);
        Activity sending = CallingTest.placeCall("j12-robot");
        assertTrue(String.valueOf(sending), sending instanceof PHCallingSendActivity);

        assertTrue(AppRunner.await(() -> callsOf(robotApp) == 1, 10000));
        String callId = CallingTest.calls(robotApp).get(0).getAsJsonObject().get("ci").getAsString();
        // the robot answers: its app is current and a robot is connected to it
        assertEquals(10000, Party.post("cloudserver/agreeCallingRequest.action", "u", robotApp.username, "l", robotApp.loginUuid,
                "c", callId, "dt", "robot", "rrc", "1", "v", "2.0.0").get("mc").getAsInt());

        Activity inCall = CallingTest.awaitNext(sending);
        assertTrue(String.valueOf(inCall), inCall instanceof PHMessageIcelinkActivity);
        RobotPeer peer = new RobotPeer(callId);
        assertTrue(peer.events.toString(), AppRunner.await(() -> peer.events.contains("up"), 30000));

        // the screen shows the robot's video
        ViewGroup remote = inCall.findViewById(R.id.icelink_container);
        assertTrue(AppRunner.await(() -> remote != null && remote.getChildCount() > 0, 10000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, inCall.findViewById(R.id.surface_remote_layout).getVisibility());

        View joystick = inCall.findViewById(R.id.anychat_control_left_layout_id);
        assertEquals(View.VISIBLE, joystick.getVisibility());
        pushForward(joystick, 100f);
        assertTrue(peer.events.toString(), AppRunner.await(() -> peer.events.contains("{\"b\":\"X1\"}"), 10000));
    }

    private static int callsOf(Party party) {
        try {
            return CallingTest.calls(party).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
