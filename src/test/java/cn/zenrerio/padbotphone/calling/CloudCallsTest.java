package cn.zenrerio.padbotphone.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenrerio.module.padbot.R;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.exceptions.HyphenateException;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.calling.CallingTest.Party;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraSendActivity;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraVideoActivity;
import cn.zenrerio.padbotphone.calling.easevideo.PHCallingEasemobActivity;
import cn.zenrerio.padbotphone.calling.easevideo.PHEasemobSendActivity;

/** Calls over the video clouds (Agora, EaseMob, AnyChat), the other party played by a second SDK party. */
@RunWith(RobolectricTestRunner.class)
public class CloudCallsTest {

    @Test
    public void agoraCallMeetsTheFriendInTheChannel() throws Exception {
        CallingTest.loginWithFriend("cloud-agora-phone", "cloud-agora-friend");
        Party friend = new Party("cloud-agora-friend").login("pw");

        Activity sending = CallingTest.placeCall("cloud-agora-friend");
        assertTrue(String.valueOf(sending), sending instanceof PHAgoraSendActivity);
        assertTrue(AppRunner.await(() -> {
            try {
                return CallingTest.calls(friend).size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
        String callId = CallingTest.calls(friend).get(0).getAsJsonObject().get("ci").getAsString();
        assertEquals(10000, Party.post("cloudserver/agreeCallingRequest.action", "u", friend.username, "l", friend.loginUuid,
                "c", callId, "dt", "phone", "v", "2.0.0").get("mc").getAsInt());

        Activity video = CallingTest.awaitNext(sending);
        assertTrue(String.valueOf(video), video instanceof PHAgoraVideoActivity);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the screen joins its channel after two seconds

        // the friend's app joins the caller's channel with the same App ID
        ConcurrentLinkedQueue<Integer> joined = new ConcurrentLinkedQueue<Integer>();
        RtcEngine friendEngine = RtcEngine.create(AppRunner.app(), System.getProperty("padbot.agora.appId"),
                new IRtcEngineEventHandler() {
                    @Override
                    public void onUserJoined(int uid, int elapsed) {
                        joined.add(uid);
                    }
                });
        assertEquals(0, friendEngine.joinChannelWithUserAccount(null, "inbot_cloud-agora-phone", "inbot_cloud-agora-friend"));
        assertTrue(AppRunner.await(() -> !joined.isEmpty(), 10000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, video.findViewById(R.id.surface_remote_layout).getVisibility());

        // the friend's signal goes weak, better, then weak again: the weak icon shows again
        for (String level : new String[] {"4", "1", "4"}) {
            ((PHAgoraVideoActivity) video).handleDataReceiveEvent("{\"ns\":\"" + level + "\"}");
        }
        assertEquals(R.drawable.robot_wifi_4, wifiIcon(video));
        friendEngine.leaveChannel();
    }

    @Test
    public void easemobCallIsAnsweredByTheFriendsClient() throws Exception {
        Activity main = CallingTest.loginWithFriend("cloud-ease-phone", "cloud-ease-friend");
        Party friend = new Party("cloud-ease-friend").login("pw");
        // the friend's app: its own EaseMob client, logged in, answering the call that rings it
        EMClient friendClient = new EMClient();
        friendClient.init(AppRunner.app(), new EMOptions());
        ConcurrentLinkedQueue<EMCallStateChangeListener.CallState> states = new ConcurrentLinkedQueue<>();
        friendClient.callManager().addCallStateChangeListener((state, error) -> {
            states.add(state);
            if (state == EMCallStateChangeListener.CallState.CONNECTED) {
                try {
                    friendClient.callManager().answerCall();
                } catch (HyphenateException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        friendClient.login("inbot_cloud-ease-friend", "pw", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        assertTrue(AppRunner.await(friendClient::isConnected, 10000));

        // the screen from another version that places an EaseMob call, started with what the friend info screen hands on
        Activity sending = CallingTest.placedAndAgreed(main, PHEasemobSendActivity.class, friend, 1);

        Activity video = CallingTest.awaitNext(sending);
        assertTrue(String.valueOf(video), video instanceof PHCallingEasemobActivity);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the screen calls after two seconds
        assertTrue(states.toString(), AppRunner.await(() -> states.contains(EMCallStateChangeListener.CallState.ACCEPTED), 10000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, video.findViewById(R.id.surface_remote_layout).getVisibility());

        // the friend's signal goes weak, better, then weak again: the weak icon shows again
        for (String level : new String[] {"4", "1", "4"}) {
            tell(friendClient, "inbot_cloud-ease-phone", "{\"ns\":\"" + level + "\"}");
        }
        assertEquals(R.drawable.robot_wifi_4, wifiIcon(video));
        // a picked picture cut short after its first bytes cannot be read: the screen says it cannot send that file
        File cutShort = new File(video.getCacheDir(), "cut-short.png");
        Files.write(cutShort.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        IcelinkCallTest.pickPicture(video, cutShort);
        assertEquals(video.getString(R.string.calling_anychat_does_not_support_the_selected_documents), ShadowToast.getTextOfLatestToast());
        // once the screen is gone, the friend's messages no longer reach it
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(video);
        tell(friendClient, "inbot_cloud-ease-phone", "{\"ns\":\"2\"}");
        assertEquals(R.drawable.robot_wifi_4, wifiIcon(video));
    }

    @Test
    public void easemobCallWhoseChatLoginFailsIsEndedWithANetworkError() throws Exception {
        Activity main = CallingTest.loginWithFriend("cloud-ease-refused", "cloud-ease-answerer");
        Party friend = new Party("cloud-ease-answerer").login("pw");
        // the app's chat client is still logged in (as after an earlier call), so the screen's own login is refused
        EMClient.getInstance().login("inbot_cloud-ease-refused", "pw", new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        assertTrue(AppRunner.await(EMClient.getInstance()::isConnected, 10000));

        Activity sending = CallingTest.placedAndAgreed(main, PHEasemobSendActivity.class, friend, 1);
        String callId = CallingTest.calls(friend).get(0).getAsJsonObject().get("ci").getAsString();

        // the screen says so, ends the call for the friend and closes
        assertTrue(AppRunner.await(() -> "4".equals(CallingTest.stateOf(friend, callId)), 10000));
        assertTrue(AppRunner.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return sending.isFinishing();
        }, 10000));
        assertEquals(sending.getString(R.string.common_message_network_error), ShadowToast.getTextOfLatestToast());
        EMClient.getInstance().logout(true, null);
        assertTrue(AppRunner.await(() -> !EMClient.getInstance().isConnected(), 10000));
    }

    /** The signal icon a call screen shows for the other side. */
    private static int wifiIcon(Activity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.calling_anychat_wifi_imageview)).getDrawable()).getCreatedFromResId();
    }

    /** Sends a text message from the given client and lets the app's listeners have it. */
    private static void tell(EMClient from, String to, String text) {
        AtomicBoolean sent = new AtomicBoolean();
        EMMessage message = EMMessage.createTxtSendMessage(text, to);
        message.setMessageStatusCallback(new EMCallBack() {
            public void onSuccess() {
                sent.set(true);
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        from.chatManager().sendMessage(message);
        assertTrue(AppRunner.await(sent::get, 10000));
        ShadowLooper.idleMainLooper();
    }
}
