/*
 * Drives the phone app under Robolectric against peers registered through Peer. The first test
 * opens a chat from a friend's info screen and sends a message. It checks that the message is
 * stored as sent and that the friend got it, then has the friend answer. It checks the answer's
 * row, the time shown on it, and that both messages are still there when the chat is reopened. The
 * second test writes to a user who is no friend and expects a toast and nothing stored. The @After
 * step stops the peers' services and restores the default time zone.
 */
package cn.zenrerio.padbotphone.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenrerio.module.padbot.R;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zenrerio.padbotlib.domain.ChatMessageVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.service.ChatMessageService;
import cn.zenrerio.padbotlib.util.DateUtils;
import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.Peer;
import cn.zenrerio.padbotphone.account.FriendsTest;

/** Chatting with a friend, and the conversation kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Captured when the test object is built, so stopServices can undo the TimeZone.setDefault
     * call made in the first test; without it the changed zone would stay set for later tests in
     * the same JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void stopServices() {
        Peer.stopServices();
        TimeZone.setDefault(zone);
    }

    @Test
    public void messagesGoToTheFriendAndComeBackIntoTheChat() throws Exception {
        Peer friend = Peer.register("chat_friend");
        friend.befriend(Peer.register("chat_user"));
        Activity main = Peer.logInApp("chat_user");

        Activity info = FriendsTest.openFriendInfo(main, "chat_friend");
        info.findViewById(R.id.send_message_text_view).performClick();
        Activity chat = AppRunner.next(info);
        assertTrue(String.valueOf(chat), chat instanceof PHChatActivity);

        ((EditText) chat.findViewById(R.id.chat_content_edittext)).setText("hello from the phone");
        chat.findViewById(R.id.chat_send_button).performClick();
        ChatMessageService store = new ChatMessageService(AppRunner.app());
        // Polls the local store for up to 10000 ms and passes only once exactly one message is
        // kept for this user and friend, with a send state of 1.
        assertTrue("sent and marked sent", AppRunner.await(() -> {
            List<ChatMessageVo> kept = store.getChatMessageFromDB("chat_user", "chat_friend", 0);
            return kept.size() == 1 && kept.get(0).getSendState() == 1;
        }, 10000));
        JsonArray received = friend.chatMessages();
        assertEquals(1, received.size());
        JsonObject message = received.get(0).getAsJsonObject();
        // The friend's copy carries the sender under key "s" and the text under "c".
        assertEquals("chat_user", message.get("s").getAsString());
        assertEquals("hello from the phone", message.get("c").getAsString());

        // the friend answers; the open chat shows it, at the time it was sent, also on a phone off UTC
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        String before = DateUtils.convert(new Date(), "HH:mm");
        friend.sendChatMessage("chat_user", "chat-answer-1", "hello from the friend");
        ListView list = (ListView) chat.findViewById(R.id.chat_list_view);
        assertTrue("the answer appears in the chat", AppRunner.await(() -> {
            // FriendsTest.row fails with an AssertionError while no row holds the text, so the
            // error is turned into false to keep polling.
            try {
                FriendsTest.row(list, "hello from the friend");
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        }, 10000));
        String shown = ((TextView) FriendsTest.row(list, "hello from the friend").findViewById(R.id.chat_time_textview)).getText().toString();
        assertTrue(shown, shown.endsWith(before) || shown.endsWith(DateUtils.convert(new Date(), "HH:mm")));

        // the conversation is kept: opened again, the chat shows both messages
        chat.finish();
        info.findViewById(R.id.send_message_text_view).performClick();
        // Reopening from the same info screen builds a new chat whose list must show what was
        // kept, not what the finished activity held.
        Activity again = AppRunner.next(info);
        ListView history = (ListView) again.findViewById(R.id.chat_list_view);
        FriendsTest.row(history, "hello from the phone");
        FriendsTest.row(history, "hello from the friend");
    }

    @Test
    public void aUserWhoIsNoFriendCannotBeWritten() throws Exception {
        Activity main = Peer.logInApp("chat_lonely");
        // Started directly with the targetUsername extra, since a stranger has no info screen to
        // open the chat from.
        android.content.Intent intent = new android.content.Intent(main, PHChatActivity.class);
        intent.putExtra("targetUsername", "chat_stranger");
        main.startActivity(intent);
        Activity chat = AppRunner.next(main);
        ((EditText) chat.findViewById(R.id.chat_content_edittext)).setText("anyone?");
        chat.findViewById(R.id.chat_send_button).performClick();
        assertEquals(chat.getString(R.string.common_not_friend_support_function),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The refusal must come before anything is written: the store stays empty for this pair.
        assertTrue(new ChatMessageService(AppRunner.app()).getChatMessageFromDB("chat_lonely", "chat_stranger", 0).isEmpty());
    }
}
