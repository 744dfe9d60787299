package cn.zenrerio.padbotphone.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zenrerio.module.padbot.R;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.calling.CallingTest.Party;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraSendActivity;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraVideoActivity;

/** J13: calls over the video clouds (Agora, EaseMob, AnyChat), the other party played by a second SDK party. */
@RunWith(RobolectricTestRunner.class)
public class CloudCallsTest {

    @Test
    public void agoraCallMeetsTheFriendInTheChannel() throws Exception {
        CallingTest.loginWithFriend("j13-agora-phone", "j13-agora-friend");
        Party friend = new Party("j13-agora-friend").login("pw");

        Activity sending = CallingTest.placeCall("j13-agora-friend");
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
        assertEquals(0, friendEngine.joinChannelWithUserAccount(null, "inbot_j13-agora-phone", "inbot_j13-agora-friend"));
        assertTrue(AppRunner.await(() -> !joined.isEmpty(), 10000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, video.findViewById(R.id.surface_remote_layout).getVisibility());
        friendEngine.leaveChannel();
    }
}
