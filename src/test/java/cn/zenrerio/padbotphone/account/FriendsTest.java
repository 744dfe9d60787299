/*
 * Exercises the contacts features end to end under Robolectric: one user is driven through the
 * app's screens while the other side of each friendship is a Peer that talks to the servers
 * directly, so both what the app shows and what the server holds can be checked. Requests and
 * answers travel asynchronously, so results are awaited with AppRunner.await for up to ten
 * seconds, from toasts, the app's DataContainer, the local system-message store read through
 * SystemMsgService, or the Peer's view of the server. The static helpers open a friend's info
 * screen from the contact list, pick the single server-side message of a type, poll the local
 * store and find a list row by its text. After each test the peers' services are stopped and the
 * padbot.area property the map test sets is cleared.
 */
package cn.zenrerio.padbotphone.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.amap.api.maps2d.model.Marker;
import com.zenrerio.module.padbot.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.SystemMsgVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.SystemMsgService;
import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.Peer;
import cn.zenrerio.padbotphone.common.PadBotApplication;
import cn.zenrerio.padbotphone.message.PHHistoryActivity;

/** Find a user, friend requests, friend info, control rights, delete; the contacts list and map, location sharing. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * Runs after every test, failed ones included, so no Peer service or area setting carries over
     * into the next test.
     */
    @After
    public void stopServices() {
        Peer.stopServices();
        System.clearProperty("padbot.area");
    }

    @Test
    public void foundUserGetsTheRequestAndARefusalComesBack() throws Exception {
        Peer other = Peer.register("friend_found");
        Activity main = Peer.logInApp("friend_finder");

        main.findViewById(R.id.tab_rb_account).performClick();
        // Idling the looper lets the contacts tab build its navigation bar before the bar's view
        // tagged 1 is looked up.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.account_navigation_bar).findViewWithTag(1).performClick();
        Activity search = AppRunner.next(main);
        assertTrue(String.valueOf(search), search instanceof PHContactSearchActivity);

        ((EditText) search.findViewById(R.id.search_contact_edit_view)).setText("friend_found");
        search.findViewById(R.id.search_contact_image_button).performClick();
        // A one-element array lets the lambda hand the opened screen back out, since a lambda
        // cannot assign a local variable.
        Activity[] info = new Activity[1];
        // AppRunner.next is polled because the info screen only opens once the server has answered
        // the search.
        assertTrue(AppRunner.await(() -> (info[0] = AppRunner.next(search)) != null, 10000));
        assertTrue(info[0] instanceof PHContactInfoActivity);
        assertEquals("friend_found nick", ((TextView) info[0].findViewById(R.id.contact_name_text_view)).getText().toString());

        // the tap returns at once; the request's answer comes back to the screen when the server gives it
        String sent = info[0].getString(R.string.account_contactinfo_message_your_friend_request_information_has_been_sent);
        info[0].findViewById(R.id.add_friend_text_view).performClick();
        // A toast at this point would mean the tap waited for the server; none may show until the
        // later await.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.await(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // only fails unless the other user holds exactly one message of this type, so a repeated
        // send would also be caught.
        JsonObject request = only(other, "1");
        assertEquals("friend_finder", request.get("t").getAsString());

        // the other side refuses: the app is told over its push link and keeps the answer
        assertEquals(10000, other.refuseFriendRequest("friend_finder").get("mc").getAsInt());
        assertNotNull("the refusal reaches the app", awaitSystemMessage("friend_finder", "3", "friend_found"));
    }

    @Test
    public void requestShownInSystemMessagesIsAgreed() throws Exception {
        Peer other = Peer.register("friend_asker");
        Peer.logInApp("friend_agreer");
        // The request comes from the peer, not the app; it must reach the app's local store first
        // so the history screen built next has a row for it.
        other.sendFriendRequest("friend_agreer");
        assertNotNull(awaitSystemMessage("friend_agreer", "1", "friend_asker"));

        Activity history = Robolectric.buildActivity(PHHistoryActivity.class,
                new Intent(AppRunner.app(), PHHistoryActivity.class)).setup().get();
        ListView list = (ListView) history.findViewById(R.id.history_list_view);
        // row builds the view from the adapter, so the button found is the one the list would
        // show.
        View row = row(list, "friend_asker");
        TextView agree = (TextView) row.findViewById(R.id.system_message_button_tv);
        assertEquals(history.getString(R.string.message_history_button_agree), agree.getText().toString());
        agree.performClick();
        assertTrue(AppRunner.await(() -> history.getString(R.string.account_message_add_friend_successful)
                .equals(ShadowToast.getTextOfLatestToast()), 10000));

        assertNotNull("friends on the server", other.friend("friend_agreer"));
        assertEquals("the asker is told", "friend_agreer", only(other, "2").get("t").getAsString());
        // The row is built again after the tap, so its button text reflects the updated message
        // rather than the view taken before.
        assertEquals(history.getString(R.string.message_history_button_agreed),
                ((TextView) row(list, "friend_asker").findViewById(R.id.system_message_button_tv)).getText().toString());
    }

    @Test
    public void friendInfoGrantsControlSharesLocationAndDeletes() throws Exception {
        Peer friend = Peer.register("friend_info_friend");
        friend.befriend(Peer.register("friend_info_user"));
        Activity main = Peer.logInApp("friend_info_user");

        // the contact list lists the friend; tapping the row opens the friend's info
        Activity info = openFriendInfo(main, "friend_info_friend");
        assertEquals("friend_info_friend", ((TextView) info.findViewById(R.id.friend_account_text_view)).getText().toString());

        // control rights: the friend may now drive my robot without my answer; the switch returns at once
        // and the friend list takes the right when the server has granted it
        UserVo shown = DataContainer.getDataContainer().getUserVoByUserName("friend_info_friend");
        info.findViewById(R.id.auto_answer_switch_button).performClick();
        assertFalse(shown.getIsAuth());
        assertTrue(AppRunner.await(shown::getIsAuth, 10000));
        // The peer reads the friendship from the server's side, so this proves the grant was
        // stored there and not just in the app.
        assertTrue(friend.friend("friend_info_user").get("b").getAsBoolean());
        // location sharing: the friend now sees where I am
        info.findViewById(R.id.share_location_switch_button).performClick();
        assertTrue(AppRunner.await(shown::getIsShareLocation, 10000));
        assertTrue(friend.friend("friend_info_user").get("t").getAsBoolean());

        // delete: the bottom menu's delete button ends the friendship
        info.findViewById(R.id.friend_info_navigation_bar).findViewWithTag(1).performClick();
        View delete = null;
        // The bottom menu appears in its own window outside the activity's view tree, so the
        // delete button is searched for across every view the shadow window manager holds.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(info.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(R.id.delete_friend_button) != null) {
                delete = window.findViewById(R.id.delete_friend_button);
            }
        }
        assertNotNull("the bottom menu is shown", delete);
        delete.performClick();
        // The info screen finishing marks that the delete went through; then both the server and
        // the app's friend list must be without the friend.
        assertTrue(AppRunner.await(info::isFinishing, 10000));
        assertNull(friend.friend("friend_info_user"));
        for (UserVo vo : DataContainer.getDataContainer().getFriendList()) {
            assertFalse(vo.getUsername().equals("friend_info_friend"));
        }
    }

    @Test
    public void friendInfoSwitchThatTheServerRefusesTurnsBackOnce() throws Exception {
        Peer friend = Peer.register("friend_switch_friend");
        friend.befriend(Peer.register("friend_switch_user"));
        Activity main = Peer.logInApp("friend_switch_user");
        Activity info = openFriendInfo(main, "friend_switch_friend");

        // the friend has ended the friendship: the server refuses the share, and the switch turns back, once
        friend.deleteFriend("friend_switch_user");
        CompoundButton share = info.findViewById(R.id.share_location_switch_button);
        share.performClick();
        String failed = info.getString(R.string.common_submit_failed);
        // Success needs both the failure toast and the switch turned back off.
        assertTrue(AppRunner.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()) && !share.isChecked(), 10000));
        // One more second lets any second failure reply arrive; the switch must then still be off
        // with only one toast shown in all.
        AppRunner.await(() -> false, 1000);
        assertFalse(share.isChecked());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void friendWhoSharesALocationShowsOnTheMap() throws Exception {
        // the server that serves the phone is in China (the map is offered there) and the user last chose the map
        System.setProperty("padbot.area", "sh");
        Peer friend = Peer.register("map_friend");
        friend.befriend(Peer.register("map_user"));
        Activity main = Peer.logInApp("map_user");
        PadBotApplication app = (PadBotApplication) AppRunner.app();
        // isInChina is polled until the app has learned its area from the server; only then is the
        // map chosen as the contacts view.
        assertTrue("the app learns its area", AppRunner.await(app::isInChina, 10000));
        // The map mode is stored before the contacts tab opens, so the tab builds the map view
        // rather than the list.
        DataContainer.getDataContainer().setFriendShowModel("MAP");

        main.findViewById(R.id.tab_rb_account).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup map = (ViewGroup) main.findViewById(R.id.friend_map_view);
        assertNotNull("the contacts tab shows the map", map);

        // the friend shares the location with me but has none yet: the map marks no false place
        friend.shareLocation("map_user");
        // The share counts as taken only when the friend's UserVo shows it and the container no
        // longer flags a pending friend update, so the marker check below runs after that update
        // was handled.
        assertTrue("the map took the share", AppRunner.await(() -> {
            for (UserVo vo : DataContainer.getDataContainer().getFriendList()) {
                if ("map_friend".equals(vo.getUsername()) && vo.getIsBeSharedLocation()) {
                    return !DataContainer.getDataContainer().getIsFriendHasUpdate();
                }
            }
            return false;
        }, 10000));
        // Markers are found as child views of the map tagged with a Marker; none may exist while
        // the friend has no location.
        for (int i = 0; i < map.getChildCount(); i++) {
            assertFalse("no marker for the friend", map.getChildAt(i).getTag() instanceof Marker);
        }
        // the friend moves: the marker moves there
        friend.updateLocation("31.2304,121.4737");
        assertTrue("a marker at the friend's location", AppRunner.await(() -> {
            for (int i = 0; i < map.getChildCount(); i++) {
                Object tag = map.getChildAt(i).getTag();
                // Coordinates are compared with exact equality, so the marker must carry the very
                // values the peer sent, with no rounding.
                if (tag instanceof Marker && ((Marker) tag).getPosition().latitude == 31.2304
                        && ((Marker) tag).getPosition().longitude == 121.4737) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    /** Opens the contacts tab of the main screen, waits for the friend's row and taps it; returns the friend's info screen. */
    public static Activity openFriendInfo(Activity main, String friend) {
        main.findViewById(R.id.tab_rb_account).performClick();
        // Idling the looper lets the tab switch finish before the friend list view is looked up.
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) main.findViewById(R.id.friend_list_view);
        // position stays -1 until the friend is found; the array lets the lambda set it.
        int[] position = {-1};
        assertTrue("the contact list shows " + friend, AppRunner.await(() -> {
            // Each poll idles the main looper for half a second so pending list updates are
            // applied before the adapter is read.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // Items that are not UserVo are skipped; if the friend appeared twice the last
                // position would win.
                if (item instanceof UserVo && friend.equals(((UserVo) item).getUsername())) {
                    position[0] = i;
                }
            }
            return position[0] >= 0;
        }, 10000));
        // The position is passed both as the row's position and as its id.
        list.performItemClick(row(list, friend), position[0], position[0]);
        Activity info = AppRunner.next(main);
        assertTrue(String.valueOf(info), info instanceof PHFriendInfoActivity);
        return info;
    }

    /** The one system message of a type the server holds for a user. */
    static JsonObject only(Peer peer, String bizType) throws Exception {
        JsonObject found = null;
        for (JsonElement message : peer.systemMessages()) {
            if (bizType.equals(message.getAsJsonObject().get("b").getAsString())) {
                // A second message of the type fails here, so a return means exactly one was
                // found.
                assertNull("one message of type " + bizType, found);
                found = message.getAsJsonObject();
            }
        }
        assertNotNull("a message of type " + bizType, found);
        return found;
    }

    /** Waits until the app's local store holds a system message of the type from the user. */
    static SystemMsgVo awaitSystemMessage(String owner, String bizType, String from) {
        SystemMsgVo[] found = new SystemMsgVo[1];
        AppRunner.await(() -> {
            // The store is queried afresh on each poll, so a message written after the call began
            // is still seen.
            List<SystemMsgVo> stored = SystemMsgService.getInstance(AppRunner.app()).getSystemMessageFromDB(owner, 0);
            for (SystemMsgVo vo : stored) {
                if (bizType.equals(vo.getBizType()) && from.equals(vo.getTarget())) {
                    found[0] = vo;
                }
            }
            return found[0] != null;
        }, 10000);
        // await's result is ignored; a timeout shows up as a null return, which callers assert on.
        return found[0];
    }

    /** The row of the list that shows the text, laid out as the list would show it. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row each time
            // instead of reusing one.
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Searches the view and, depth first, all its descendants for a TextView whose text equals the
     * given text exactly, using contentEquals so styled CharSequence text also matches.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
