/*
 * Checks the main screen after login with registered peers. One peer befriends the user, the app
 * logs in, and clicks on the tab radio buttons switch fragments, which are checked by tag for
 * visibility and content. Server-driven results are polled while idling the main looper: the
 * friend row in the contact list, and DataContainer taking a location share. The helpers find
 * fragments by tag and search adapter rows depth-first for a text. The @After method stops the
 * services Peer started.
 */
package cn.zenrerio.padbotphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerio.module.padbot.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.Peer;

/** The main screen after login and its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @After
    public void stopServices() {
        Peer.stopServices();
    }

    @Test
    public void tabsShowMyRobotContactsAndMyself() throws Exception {
        Peer friend = Peer.register("tabs_friend");
        // Both users are registered, and the friend befriends the user before the app logs in, so
        // the contact list has something to load.
        friend.befriend(Peer.register("tabs_user"));
        Activity main = Peer.logInApp("tabs_user");
        assertTrue(String.valueOf(main), main instanceof PHMainFragmentActivity);

        // my robot is the first tab
        assertTrue(fragment(main, "FRAGMENT_TAG_MYROBOT").isVisible());
        assertNotNull(main.findViewById(R.id.my_robot_navigation_bar));

        // contacts: the list fragment loads the friends from the server
        main.findViewById(R.id.tab_rb_account).performClick();
        // Idling lets the tab click's fragment change run before visibility is checked.
        ShadowLooper.idleMainLooper();
        Fragment account = fragment(main, "FRAGMENT_TAG_MYACCOUNT");
        assertTrue(account.isVisible());
        assertFalse(fragment(main, "FRAGMENT_TAG_MYROBOT").isVisible());
        ListView list = (ListView) main.findViewById(R.id.friend_list_view);
        // Each poll idles 500 ms of the main looper so posted server results reach the adapter. It
        // then needs more than two rows and one showing the friend's nickname.
        assertTrue("the friend appears in the contact list", AppRunner.await(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return list.getAdapter().getCount() > 2 && showsText(list, "tabs_friend nick");
        }, 10000));
        // the friend shares a location: the list shown takes the changed friend list
        friend.shareLocation("tabs_user");
        // Passes once the friend shows as sharing location and DataContainer's friend-update flag
        // has been cleared again.
        assertTrue("the list took the share", AppRunner.await(() ->
                DataContainer.getDataContainer().getUserVoByUserName("tabs_friend").getIsBeSharedLocation()
                        && !DataContainer.getDataContainer().getIsFriendHasUpdate(), 10000));

        // myself: the logged-in user's nickname and account
        main.findViewById(R.id.tab_rb_more).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(fragment(main, "FRAGMENT_TAG_MYSELF").isVisible());
        assertFalse(account.isVisible());
        assertEquals("tabs_user nick", ((TextView) main.findViewById(R.id.myself_account_nickname_textview_id)).getText().toString());
        assertEquals("tabs_user", ((TextView) main.findViewById(R.id.myself_account_username_textview_id)).getText().toString());
    }

    static Fragment fragment(Activity main, String tag) {
        Fragment fragment = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the assertion message, so a missing fragment fails by naming the tag.
        assertNotNull(tag, fragment);
        return fragment;
    }

    /** Whether a row of the list shows the text (rows are laid out as the list would show them). */
    static boolean showsText(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each index.
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (findText(row, text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean findText(android.view.View view, String text) {
        // contentEquals compares character content, so styled or spanned text still matches plain
        // text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Searches children depth-first and stops at the first match.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (findText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
