package zz;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zenrerio.module.padbot.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.zenrerio.padbotlib.domain.CallingNotifyVo;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.SpeechCookbookVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.Peer;

/** THROWAWAY: opens every screen, popup and dialog and reports what fails. */
@RunWith(RobolectricTestRunner.class)
public class ScreensSmokeTmp {

    static final List<String> report = new ArrayList<>();
    static final List<ActivityController<?>> open = new ArrayList<>();

    static String controls(View root) {
        TreeMap<String, Integer> kinds = new TreeMap<>();
        int[] n = {0};
        walk(root, kinds, n);
        return n[0] + " shown " + kinds;
    }

    static void walk(View v, TreeMap<String, Integer> kinds, int[] n) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (!(v instanceof ViewGroup) || v instanceof android.widget.AdapterView) {
            if (v.getWidth() > 0 && v.getHeight() > 0) {
                n[0]++;
                kinds.merge(v.getClass().getSimpleName(), 1, Integer::sum);
            }
        }
        if (v instanceof ViewGroup && !(v instanceof android.widget.AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), kinds, n);
            }
        }
    }

    static String trace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        String[] lines = w.toString().split("\n");
        StringBuilder b = new StringBuilder();
        int k = 0;
        for (String l : lines) {
            if (k < 6 || l.contains("Caused by") || (l.contains("cn.zenrerio") || l.contains("com.zenrerio")) && k < 60) {
                b.append("\n      ").append(l.trim());
            }
            k++;
        }
        return b.toString();
    }

    static void record(String name, Callable<View> c) {
        try {
            View v = c.call();
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            report.add("OK   " + name + " : " + (v == null ? "(no view)" : controls(v)));
        } catch (Throwable t) {
            report.add("FAIL " + name + " : " + t + trace(t));
        }
    }

    static Activity openActivity(String name, Class<? extends Activity> type, Intent intent) {
        Activity[] a = {null};
        record(name, () -> {
            Intent i = intent == null ? new Intent() : intent;
            i.setClass(AppRunner.app(), type);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, i);
            open.add(c);
            c.setup();
            a[0] = c.get();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return a[0].getWindow().getDecorView();
        });
        return a[0];
    }

    static Intent extras(Object... kv) {
        Intent i = new Intent();
        Bundle b = new Bundle();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            String key = (String) kv[k];
            if (v instanceof String) b.putString(key, (String) v);
            else if (v instanceof Boolean) b.putBoolean(key, (Boolean) v);
            else if (v instanceof Integer) b.putInt(key, (Integer) v);
            else if (v instanceof android.os.Parcelable) b.putParcelable(key, (android.os.Parcelable) v);
        }
        i.putExtras(b);
        return i;
    }

    static View latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null) throw new AssertionError("no dialog");
        return d.getWindow().getDecorView();
    }

    static View popup(Object owner, String field) throws Exception {
        java.lang.reflect.Field f = null;
        for (Class<?> c = owner.getClass(); f == null && c != null; c = c.getSuperclass()) {
            try {
                f = c.getDeclaredField(field);
            } catch (NoSuchFieldException e) {
                // up
            }
        }
        f.setAccessible(true);
        PopupWindow p = (PopupWindow) f.get(owner);
        if (p == null) throw new AssertionError("no popup " + field);
        if (!p.isShowing()) throw new AssertionError("popup not showing " + field);
        return p.getContentView();
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        if (v == null) throw new AssertionError("no view " + a.getResources().getResourceEntryName(id));
        v.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    static void destroyAll() {
        for (ActivityController<?> c : open) {
            String name = c.get() == null ? "?" : c.get().getClass().getSimpleName();
            try {
                c.pause().stop().destroy();
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            } catch (Throwable t) {
                report.add("TEARDOWN " + name + " : " + t + trace(t));
            }
        }
        open.clear();
        try {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            report.add("TEARDOWN (looper) : " + t + trace(t));
        }
    }

    static void onTop(Activity screen) {
        android.app.ActivityManager manager = (android.app.ActivityManager) AppRunner.app().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        shadowOf(manager).setTasks(java.util.Collections.singletonList(task));
    }

    @Test
    public void everyScreen() throws Exception {
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            run();
        } finally {
            System.out.println("==== SMOKE REPORT ====");
            for (String r : report) System.out.println(r);
            System.out.println("==== END SMOKE REPORT ====");
            report.clear();
        }
    }

    @Test
    @org.robolectric.annotation.Config(application = cn.zenrerio.padbotphone.RobotTest.BlePhone.class)
    public void robotSearchDialogs() throws Exception {
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        try {
            Activity main = Peer.logInApp("smk_robot_user");
            record("PHRobotSearchActivity, Bluetooth off (nav bar right)", () -> {
                main.findViewById(R.id.my_robot_navigation_bar).findViewWithTag(Integer.valueOf(1)).performClick();
                Activity search = AppRunner.next(main);
                record("AlertDialog bluetooth off (PHRobotSearchActivity)", () -> latestDialog());
                return search.getWindow().getDecorView();
            });
            record("PHRobotSearchActivity, Bluetooth on, location off", () -> {
                shadowOf(cn.zenrerio.padbotphone.service.BluetoothService.getInstance().mBluetoothAdapter).setEnabled(true);
                main.findViewById(R.id.my_robot_navigation_bar).findViewWithTag(Integer.valueOf(1)).performClick();
                Activity search = AppRunner.next(main);
                record("AlertDialog location off (PHRobotSearchActivity.getAlertDialog)", () -> latestDialog());
                return search.getWindow().getDecorView();
            });
        } finally {
            System.out.println("==== SMOKE REPORT 2 ====");
            for (String r : report) System.out.println(r);
            System.out.println("==== END SMOKE REPORT ====");
            report.clear();
            Peer.stopServices();
        }
    }

    void run() throws Exception {
        Peer friend = Peer.register("smk_friend");
        Peer me = Peer.register("smk_user");
        friend.befriend(me);
        Peer.register("smk_stranger");

        // the login screens
        Activity[] login = {null};
        record("PHWelcomeActivity -> PHLoginActivity", () -> {
            login[0] = AppRunner.launch();
            return login[0].getWindow().getDecorView();
        });
        if (login[0] != null) {
            record("PHRegisterActivity (register_button)", () -> {
                click(login[0], R.id.register_button);
                Activity reg = AppRunner.next(login[0]);
                record("PHUserAgreementActivity (tv_padbot_user_agreement)", () -> {
                    click(reg, R.id.tv_padbot_user_agreement);
                    return AppRunner.next(reg).getWindow().getDecorView();
                });
                return reg.getWindow().getDecorView();
            });
            record("PHResetPasswordActivity (reset_password_text_view)", () -> {
                click(login[0], R.id.reset_password_text_view);
                return AppRunner.next(login[0]).getWindow().getDecorView();
            });
            openActivity("PHThirdPartyRegisterActivity", cn.zenrerio.padbotphone.login.PHThirdPartyRegisterActivity.class,
                    extras("platform", "Facebook", "platformUserId", "fb-smk", "nickname", "Smk Fb"));
        }
        record("WaitingDialog (PHLoginActivity.waitingDialog)", () -> {
            new cn.zenrerio.padbotphone.common.WaitingDialog(login[0]).show();
            return latestDialog();
        });
        destroyAll();

        Activity main = Peer.logInApp("smk_user");
        onTop(main);
        record("PHMainFragmentActivity / PHMyRobotFragment", () -> main.getWindow().getDecorView());
        record("PHAccountFragment + PHAccountListFragment (tab_rb_account)", () -> {
            click(main, R.id.tab_rb_account);
            AppRunner.await(() -> !DataContainer.getDataContainer().getFriendList().isEmpty(), 10000);
            return main.getWindow().getDecorView();
        });
        record("PHAccountMapFragment (baidu_map_button_id)", () -> {
            Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_MYACCOUNT");
            java.lang.reflect.Field fl = f.getClass().getDeclaredField("friendRadioGroup");
            fl.setAccessible(true);
            ((android.widget.RadioGroup) fl.get(f)).check(R.id.baidu_map_button_id);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return main.getWindow().getDecorView();
        });
        record("back to list (friend_list_button_id)", () -> {
            Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_MYACCOUNT");
            java.lang.reflect.Field fl = f.getClass().getDeclaredField("friendRadioGroup");
            fl.setAccessible(true);
            ((android.widget.RadioGroup) fl.get(f)).check(R.id.friend_list_button_id);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return main.getWindow().getDecorView();
        });
        record("PHMyselfFragment (tab_rb_more)", () -> {
            click(main, R.id.tab_rb_more);
            return main.getWindow().getDecorView();
        });
        record("dialog_callingtype_config (PHMyselfFragment callingType layout)", () -> {
            Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_MYSELF");
            java.lang.reflect.Field fl = f.getClass().getDeclaredField("callingTypeLayout");
            fl.setAccessible(true);
            ((View) fl.get(f)).performClick();
            return latestDialog();
        });
        record("dialog_bluetooth_prompt_info (PHMyRobotFragment.showPromptInfoAlert)", () -> {
            click(main, R.id.tab_rb_robot);
            Fragment f = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_MYROBOT");
            java.lang.reflect.Method m = f.getClass().getDeclaredMethod("showPromptInfoAlert", String.class);
            m.setAccessible(true);
            m.invoke(f, "smoke prompt");
            return latestDialog();
        });

        UserVo friendVo = null;
        for (UserVo u : DataContainer.getDataContainer().getFriendList()) {
            if ("smk_friend".equals(u.getUsername())) friendVo = u;
        }
        report.add("INFO friendVo=" + (friendVo == null ? null : friendVo.getUsername()));
        if (friendVo == null) {
            friendVo = new UserVo();
            friendVo.setUsername("smk_friend");
            friendVo.setNickname("smk_friend nick");
        }
        UserVo stranger = new UserVo();
        stranger.setUsername("smk_stranger");
        stranger.setNickname("smk_stranger nick");

        openActivity("PHContactSearchActivity", cn.zenrerio.padbotphone.account.PHContactSearchActivity.class, null);
        openActivity("PHContactInfoActivity", cn.zenrerio.padbotphone.account.PHContactInfoActivity.class, extras("contactVo", stranger));
        Activity info = openActivity("PHFriendInfoActivity", cn.zenrerio.padbotphone.account.PHFriendInfoActivity.class, extras("userVo", friendVo));
        if (info != null) {
            record("PHDeleteFriendPopupWindow (nav bar right)", () -> {
                View bar = info.findViewById(R.id.friend_info_navigation_bar);
                bar.findViewWithTag(Integer.valueOf(1)).performClick();
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
                return popup(info, "deleteFriendPopupWindow");
            });
        }
        openActivity("PHChatActivity", cn.zenrerio.padbotphone.message.PHChatActivity.class, extras("targetUsername", "smk_friend"));
        openActivity("PHHistoryActivity", cn.zenrerio.padbotphone.message.PHHistoryActivity.class, null);
        record("PHDeleteMessagePopup (unused)", () -> {
            Activity a = open.get(open.size() - 1).get() instanceof Activity ? (Activity) open.get(open.size() - 1).get() : main;
            cn.zenrerio.padbotphone.message.PHDeleteMessagePopup p = new cn.zenrerio.padbotphone.message.PHDeleteMessagePopup(a);
            p.showAtLocation(a.getWindow().getDecorView(), 0, 0, 0);
            return p.getContentView();
        });
        destroyAll();
        openActivity("PHQrcodeScanActivity", cn.zenrerio.padbotphone.qrcode.activity.PHQrcodeScanActivity.class, null);
        openActivity("PHQrcodeCardActivity", cn.zenrerio.padbotphone.setup.PHQrcodeCardActivity.class, null);
        openActivity("PHRobotSearchActivity", cn.zenrerio.padbotphone.robot.PHRobotSearchActivity.class, null);
        openActivity("PHRobotControlActivity", cn.zenrerio.padbotphone.robot.PHRobotControlActivity.class, null);
        openActivity("PHRobotConfigActivity", com.zenrerio.module.padbot.robot.PHRobotConfigActivity.class, null);
        destroyAll();
        openActivity("SelectPhotoActivity", cn.zenrerio.padbotphone.photo.SelectPhotoActivity.class, null);
        openActivity("PHAboutActivity", cn.zenrerio.padbotphone.setup.PHAboutActivity.class, null);
        Activity addr = openActivity("PHAddressEditActivity", cn.zenrerio.padbotphone.setup.PHAddressEditActivity.class, null);
        openActivity("PHFeedbackActivity", cn.zenrerio.padbotphone.setup.PHFeedbackActivity.class, null);
        openActivity("PHMyAccountActivity", cn.zenrerio.padbotphone.setup.PHMyAccountActivity.class, null);
        openActivity("PHNicknameEditActivity", cn.zenrerio.padbotphone.setup.PHNicknameEditActivity.class, null);
        openActivity("PHPasswordModifyActivity", cn.zenrerio.padbotphone.setup.PHPasswordModifyActivity.class, null);
        openActivity("PHWebViewActivity", cn.zenrerio.padbotphone.setup.PHWebViewActivity.class,
                extras("title", "Smoke", "url", System.getProperty("padbot.server")));
        openActivity("PHCallingRecordActivity", cn.zenrerio.padbotphone.calling.PHCallingRecordActivity.class, null);
        destroyAll();

        record("notification_message RemoteViews", () -> new RemoteViews(AppRunner.app().getPackageName(), R.layout.notification_message)
                .apply(AppRunner.app(), new FrameLayout(AppRunner.app())));
        record("notification_update_app RemoteViews", () -> new RemoteViews(AppRunner.app().getPackageName(), R.layout.notification_update_app)
                .apply(AppRunner.app(), new FrameLayout(AppRunner.app())));

        // calls: the call as the cloud gives it
        Intent sendIntent = extras("friendUsername", friendVo.getUsername(), "friendNickname", friendVo.getNickname(),
                "otherUserArea", friendVo.getArea(), "currentUserArea", "", "callingTool", friendVo.getCallingTool(), "isSingle", true);
        openActivity("PHCallingSendActivity", cn.zenrerio.padbotphone.calling.PHCallingSendActivity.class, new Intent(sendIntent));
        destroyAll();
        openActivity("PHAgoraSendActivity", cn.zenrerio.padbotphone.calling.agora.PHAgoraSendActivity.class, new Intent(sendIntent));
        destroyAll();
        openActivity("PHEasemobSendActivity", cn.zenrerio.padbotphone.calling.easevideo.PHEasemobSendActivity.class, new Intent(sendIntent));
        destroyAll();

        Peer.post("cloudserver/invalidCallingRequestByUsername.action", "u", "smk_user", "l",
                DataContainer.getDataContainer().getLoginUuid(), "t", "smk_friend");
        CallingNotifyVo call = newCall("smk_friend", "smk_user");
        Intent callIntent = extras("callingRequest", call, "currentUserId", 1, "dwUserId", 2);
        openActivity("PHCallingReceiveActivity", cn.zenrerio.padbotphone.calling.PHCallingReceiveActivity.class, extras("callingRequest", call));
        destroyAll();
        openActivity("PHAgoraReceiveActivity", cn.zenrerio.padbotphone.calling.agora.PHAgoraReceiveActivity.class, extras("callingRequest", call));
        destroyAll();
        openActivity("PHFaceIcelinkActivity", cn.zenrerio.padbotphone.calling.PHFaceIcelinkActivity.class, extras("callingRequest", call));
        destroyAll();
        Activity icelink = openActivity("PHCallingIcelinkActivity", cn.zenrerio.padbotphone.calling.PHCallingIcelinkActivity.class, new Intent(callIntent));
        if (icelink != null) {
            record("PHCallingConfigPopup (PHCallingIcelinkActivity config)", () -> {
                clickConfig(icelink);
                return popup(icelink, "configPopup");
            });
        }
        destroyAll();
        Activity msg = openActivity("PHMessageIcelinkActivity", cn.zenrerio.padbotphone.calling.PHMessageIcelinkActivity.class, new Intent(callIntent));
        if (msg != null) {
            record("PHCallingConfigPopup (PHMessageIcelinkActivity config)", () -> {
                clickConfig(msg);
                return popup(msg, "configPopup");
            });
            record("QuickSnippetsPopupWindow (chat_quick_snippets_button)", () -> {
                click(msg, R.id.chat_quick_snippets_button);
                return popup(msg, "quickSnippetsPopupWindow");
            });
            record("dialog_calling_input (quick snippets add)", () -> {
                View pop = popup(msg, "quickSnippetsPopupWindow");
                android.widget.ListView list = pop.findViewById(R.id.chat_quick_snippet_list_view);
                View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
                View add = row.findViewById(R.id.chat_quick_snippet_add_layout);
                View btn = row.findViewById(R.id.chat_quick_snippet_add_image_button);
                if (!btn.performClick()) add.performClick();
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
                return latestDialog();
            });
            record("PHCallingShowPicerActivity popup (unused)", () -> {
                cn.zenrerio.padbotphone.calling.PHCallingShowPicerActivity p =
                        new cn.zenrerio.padbotphone.calling.PHCallingShowPicerActivity(msg, v -> { }, "");
                p.showAtLocation(msg.getWindow().getDecorView(), 0, 0, 0);
                return p.getContentView();
            });
        }
        destroyAll();
        openActivity("PHAgoraVideoActivity", cn.zenrerio.padbotphone.calling.agora.PHAgoraVideoActivity.class,
                extras("callingRequest", call, "currentUserId", 1, "dwUserId", 2, "username", "inbot_smk_friend", "isComingCall", false));
        destroyAll();
        openActivity("PHCallingEasemobActivity", cn.zenrerio.padbotphone.calling.easevideo.PHCallingEasemobActivity.class,
                extras("callingRequest", call, "currentUserId", 1, "dwUserId", 2, "username", "inbot_smk_friend", "isComingCall", false));
        destroyAll();
        openActivity("PHCallingAnyChatActivity", cn.zenrerio.padbotphone.calling.PHCallingAnyChatActivity.class, new Intent(callIntent));
        destroyAll();

        Intent bind = new Intent(AppRunner.app(), cn.zenrerio.padbotphone.androidservice.SpeechAwakeAndRecognitionService.class);
        cn.zenrerio.padbotphone.androidservice.SpeechAwakeAndRecognitionService speechService = Robolectric.buildService(
                cn.zenrerio.padbotphone.androidservice.SpeechAwakeAndRecognitionService.class, bind).create().get();
        shadowOf(AppRunner.app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new android.content.ComponentName(AppRunner.app(), cn.zenrerio.padbotphone.androidservice.SpeechAwakeAndRecognitionService.class),
                speechService.onBind(bind));
        openActivity("PHSpeechRecognizeActivity", cn.zenrerio.padbothone.speech.PHSpeechRecognizeActivity.class, null);
        destroyAll();
        SpeechCookbookVo cook = new SpeechCookbookVo();
        openActivity("PHSpeechCookBookActivity", cn.zenrerio.padbothone.speech.PHSpeechCookBookActivity.class, extras("cookbook", cook));
        openActivity("PHSpeechMapNavigationActivity", cn.zenrerio.padbothone.speech.PHSpeechMapNavigationActivity.class,
                extras("activityindex", 2, "isemulator", false));
        destroyAll();
        Peer.stopServices();
    }

    static void clickConfig(Activity a) throws Exception {
        for (String name : new String[] {"anychat_setting_config_layout"}) {
            int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
            if (id != 0 && a.findViewById(id) != null) {
                a.findViewById(id).performClick();
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError("no config button found");
    }

    static CallingNotifyVo newCall(String from, String to) throws Exception {
        JsonObject login = Peer.post("cloudserver/login.action", "u", from, "v", "10500",
                "p", java.util.Base64.getEncoder().encodeToString("pw123".getBytes()));
        String l = login.get("l").getAsString();
        String id = Peer.post("cloudserver/sendCallingRequest.action", "initiatorName", from, "loginUuid", l,
                "receiverName", to, "deviceType", "phone", "networkState", "wifi", "co", "icelink")
                .getAsJsonObject("callingRequestVo").get("ci").getAsString();
        JsonObject c = Peer.post("cloudserver/loadCallingInfoById.action", "u", from, "l", l, "c", id).getAsJsonObject("c");
        CallingNotifyVo vo = new Gson().fromJson(c, CallingNotifyVo.class);
        // NOTE stand-in gives null robot versions for a phone without robot; the screens unbox them
        if (vo.getInitiatorRobotVersion() == null) vo.setInitiatorRobotVersion(0);
        if (vo.getReceiverRobotVersion() == null) vo.setReceiverRobotVersion(0);
        return vo;
    }
}
