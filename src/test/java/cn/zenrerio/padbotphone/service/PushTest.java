/*
 * Sends events from a registered peer while the logged-in app is marked as a background process,
 * then checks what the app does with them. A friend request taken over WebSync must be stored and
 * raise notification 20. That notification must open the system-message history showing the
 * requester. A chat message taken over Getui, after the peer services are stopped, must be stored
 * and raise a notification whose ticker ends with the text. That notification must open the chat
 * with the writer. inBackground and notifications are the shared helpers both tests rely on.
 */
package cn.zenrerio.padbotphone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zenrerio.module.padbot.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zenrerio.padbotlib.domain.ChatMessageVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.SystemMsgVo;
import cn.zenrerio.padbotlib.service.ChatMessageService;
import cn.zenrerio.padbotlib.service.SystemMsgService;
import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.Peer;
import cn.zenrerio.padbotphone.account.FriendsTest;
import cn.zenrerio.padbotphone.message.PHChatActivity;
import cn.zenrerio.padbotphone.message.PHHistoryActivity;

/** What another user does through the cloud reaches the app over WebSync and over Getui. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void stopServices() {
        Peer.stopServices();
    }

    @Test
    public void friendRequestComesOverWebSyncAsANotificationThatOpensTheSystemMessages() throws Exception {
        Peer other = Peer.register("push_requester");
        Peer.logInApp("push_ws_user");
        // Marked as background before the request is sent, so the push is handled as for an app
        // the user has left.
        inBackground();

        other.sendFriendRequest("push_ws_user");
        // the main loop stands still, so only the WebSync link (not the Getui one) can bring it
        assertTrue("stored and notified from the WebSync push", AppRunner.waitOffMainLoop(() -> {
            // Each pass reads the stored system messages again, along with notification 20. It
            // succeeds only when a message of business type "1" from the requester is stored and
            // that notification has a content intent.
            for (SystemMsgVo vo : SystemMsgService.getInstance(AppRunner.app()).getSystemMessageFromDB("push_ws_user", 0)) {
                Notification shown = shadowOf(notifications()).getNotification(20);
                if ("1".equals(vo.getBizType()) && "push_requester".equals(vo.getTarget())
                        && shown != null && shown.contentIntent != null) {
                    return true;
                }
            }
            return false;
        }));
        Notification notification = shadowOf(notifications()).getNotification(20);
        assertNotNull("a system message notification", notification);
        // The saved intent is the one the pending intent would launch; its target must be the
        // history screen.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PHHistoryActivity.class.getName(), open.getComponent().getClassName());

        // Built from the notification's own intent, so the history screen opens with what a tap on
        // it would pass.
        Activity history = Robolectric.buildActivity(PHHistoryActivity.class, open).setup().get();
        FriendsTest.row((ListView) history.findViewById(R.id.history_list_view), "push_requester");
    }

    @Test
    public void chatMessageComesOverGetuiAsANotificationThatOpensTheChat() throws Exception {
        Peer friend = Peer.register("push_writer");
        friend.befriend(Peer.register("push_gt_user"));
        Peer.logInApp("push_gt_user");
        // the login's own sync has stored the friend request before the app goes to the background
        assertTrue(AppRunner.await(() -> !SystemMsgService.getInstance(AppRunner.app())
                .getSystemMessageFromDB("push_gt_user", 0).isEmpty(), 10000));
        Peer.stopServices(); // no WebSync link: only Getui can bring the message
        inBackground();

        friend.sendChatMessage("push_gt_user", "push-getui-1", "over getui");
        ChatMessageService store = new ChatMessageService(AppRunner.app());
        // Exactly one message must be kept, so a second stored copy of the same push fails the
        // check.
        assertTrue("stored from the Getui push", AppRunner.await(() -> {
            List<ChatMessageVo> kept = store.getChatMessageFromDB("push_gt_user", "push_writer", 0);
            return kept.size() == 1 && "over getui".equals(kept.get(0).getContent());
        }, 10000));
        // A one-element array lets the lambda hand out the matched notification; if several match,
        // the last one in the list wins.
        Notification[] shown = new Notification[1];
        AppRunner.await(() -> {
            for (Notification n : shadowOf(notifications()).getAllNotifications()) {
                if (n.tickerText != null && n.tickerText.toString().endsWith(":over getui")) {
                    shown[0] = n;
                }
            }
            return shown[0] != null;
        }, 10000);
        Notification notification = shown[0];
        assertNotNull("a chat notification", notification);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PHChatActivity.class.getName(), open.getComponent().getClassName());
        // The chat must open on the writer, passed as the targetUsername extra.
        assertEquals("push_writer", open.getStringExtra("targetUsername"));
    }

    /** The user left the app: its process runs in the background. */
    private static void inBackground() {
        // changed in place: the app's threads never see the process list empty while it is replaced
        for (ActivityManager.RunningAppProcessInfo process : ((ActivityManager) AppRunner.app()
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            // Only the entry whose process name equals the app's package is changed; other entries
            // keep their importance.
            if (AppRunner.app().getPackageName().equals(process.processName)) {
                process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
    }

    private static NotificationManager notifications() {
        // Both tests inspect posted notifications through the Robolectric shadow of this manager.
        return (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
