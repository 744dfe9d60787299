/*
 * Runs the app under Robolectric against HTTP endpoints at the padbot.server address, with Party
 * posting as the other user. loginWithFriend seeds two friends and logs the first in through the
 * UI. onTop marks a screen as foreground, and awaitNext follows each started screen with its
 * intent passed through a parcel. Tests then press buttons and compare the call state string that
 * the cloud reports. State is shared through the DataContainer and RobotService singletons, the
 * app's started-activity and started-service queues, and ShadowLog. The robot speed test clears
 * the robot fields it sets on DataContainer.
 */
package cn.zenrerio.padbotphone.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrerio.module.padbot.R;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.androidservice.WebSyncService;
import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.domain.RobotConfigVo;
import cn.zenrerio.padbotlib.domain.RobotVo;
import cn.zenrerio.padbotlib.domain.UserVo;
import cn.zenrerio.padbotlib.service.RobotService;
import cn.zenrerio.padbotphone.account.PHFriendInfoActivity;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraReceiveActivity;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraSendActivity;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraVideoActivity;
import cn.zenrerio.padbotphone.calling.easevideo.PHEasemobSendActivity;

/** Calls between the app's user and a friend played through the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallingTest {

    /** The other party: a user of the cloud stand-in, spoken to over its HTTP endpoints. */
    static class Party {
        final String username;
        /**
         * Null until login; every later post that sends an "l" field uses it.
         */
        String loginUuid;

        Party(String username) {
            this.username = username;
        }

        /** Logs in as a current version of the app (older ones are refused calls). */
        Party login(String password) throws Exception {
            // The password is sent Base64-encoded from its UTF-8 bytes, and the "l" field of the
            // JSON reply becomes loginUuid.
            JsonObject answer = post("cloudserver/login.action", "u", username, "v", "2.0.0",
                    "p", Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
            loginUuid = answer.get("l").getAsString();
            return this;
        }

        /**
         * Fields alternate name and value, for example ("u", "a b", "v", "2.0.0") becomes
         * "u=a+b&v=2.0.0". Only values are URL-encoded, and an odd count throws when fields[i + 1]
         * is read.
         */
        static JsonObject post(String action, String... fields) throws Exception {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            // The action is appended directly to the base address, so that property must supply
            // the separating slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("padbot.server") + action).openConnection();
            // Enabling output turns the request into a POST with the form as its body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws from getInputStream on an error status, so a failed action
            // surfaces as an exception rather than an empty object.
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
    }

    /** Seeds two users, makes them friends, and logs the first in through the app's login screen; returns the main screen. */
    static Activity loginWithFriend(String user, String friend) throws Exception {
        AppRunner servers = AppRunner.servers();
        servers.cloud.registerUser(user, "pw", user + "-nick");
        servers.cloud.registerUser(friend, "pw", friend + "-nick");
        Party me = new Party(user).login("pw");
        Party other = new Party(friend).login("pw");
        // The friend request is posted with the friend's login and the agreement with the user's.
        // This leaves both sides friends before the app loads its contacts.
        Party.post("cloudserver/sendFriendRequest.action", "stranger", friend, "l", other.loginUuid, "userName", user);
        Party.post("cloudserver/agreeAddFriend.action", "u", user, "l", me.loginUuid, "t", friend);

        // Granted before launch so the login flow and call screens find audio and camera allowed.
        // Tests that need them missing deny them afterwards.
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Activity screen = AppRunner.launch();
        ((EditText) screen.findViewById(R.id.user_name_edit_text)).setText(user);
        ((EditText) screen.findViewById(R.id.password_edit_text)).setText("pw");
        ((Button) screen.findViewById(R.id.login_button)).performClick();
        Activity login = screen;
        // The login screen finishing signals a successful login. AppRunner.next then opens the
        // screen it started.
        AppRunner.await(login::isFinishing, 10000);
        Activity main = AppRunner.next(login);
        // Started services are run only after login, when the app has queued them.
        runStartedServices();
        // Blocks until the friend is in the app's contact data, so callers can hand that UserVo
        // on.
        friend(friend);
        return main;
    }

    /** Plays the system: runs the services the app asked to start. */
    static void runStartedServices() {
        // Drains every queued service intent. Only WebSyncService is built and started; any other
        // intent is dropped.
        for (Intent intent = shadowOf(AppRunner.app()).getNextStartedService(); intent != null;
             intent = shadowOf(AppRunner.app()).getNextStartedService()) {
            if (WebSyncService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(WebSyncService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Plays the device: the given screen is on top of the app's task, and the app's process is in the foreground. */
    static void onTop(Activity screen) {
        ActivityManager manager = (ActivityManager) AppRunner.app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponentName();
        // Replaces the task list so the app sees this screen as the top activity.
        shadowOf(manager).setTasks(Collections.singletonList(task));
        // changed in place: the app's threads never see the process list empty while it is replaced
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (AppRunner.app().getPackageName().equals(process.processName)) {
                // Only the entry whose process name matches the app's package is raised to
                // foreground importance.
                process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
    }

    /** The state of a call on the cloud, as the given party loads it. */
    static String callState(Party party, String callId) throws Exception {
        // Reads field "s" of the call object "c" in the reply; the tests compare it with "1" to
        // "4".
        return Party.post("cloudserver/loadCallingInfoById.action", "u", party.username, "l", party.loginUuid, "c", callId)
                .getAsJsonObject("c").get("s").getAsString();
    }

    /**
     * Wraps checked exceptions so the state check can run inside AppRunner.await lambdas.
     */
    static String stateOf(Party party, String callId) {
        try {
            return callState(party, callId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the screen that the given one starts (through the app or a broadcast receiver it registered). */
    static Activity awaitNext(Activity from) {
        // A one-element array lets the lambda keep the activity it found while still returning a
        // boolean.
        Activity[] next = new Activity[1];
        AppRunner.await(() -> (next[0] = startNext(from)) != null, 10000);
        return next[0];
    }

    /**
     * Opens the activity that the given one started last, as AppRunner.next does, but hands it its intent
     * the way the system does: written to a parcel and read back.
     */
    static Activity startNext(Activity from) {
        Intent started = null;
        // All started intents are drained and only the last is kept, so earlier launches from the
        // same screen are discarded.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            started = i;
        }
        if (started == null) {
            return null;
        }
        // Writing the intent to a parcel and reading it back fails here, as it would on a device,
        // if an extra cannot be parcelled.
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the test class loader, extras of the app's own classes could not be unmarshalled
        // from the copied bundle.
        intent.setExtrasClassLoader(CallingTest.class.getClassLoader());
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the activity through create, start and resume with the copied intent.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void receivedCallIsRefused() throws Exception {
        Activity main = loginWithFriend("call-recv", "call-caller");
        // The app is marked foreground before the call arrives, so the incoming call opens the
        // ringing screen.
        onTop(main);
        // A fresh Party logs in again, because the one made inside loginWithFriend is not
        // returned.
        Party caller = new Party("call-caller").login("pw");
        String callId = Party.post("cloudserver/sendCallingRequest.action", "initiatorName", caller.username,
                "loginUuid", caller.loginUuid, "receiverName", "call-recv")
                .getAsJsonObject("callingRequestVo").get("ci").getAsString();

        Activity ringing = awaitNext(main);
        assertTrue(String.valueOf(ringing), ringing instanceof PHAgoraReceiveActivity);
        // Before any button is pressed, the caller reads state "1" for the new call. Pressing
        // refuse changes it to "3".
        assertEquals("1", callState(caller, callId));
        ringing.findViewById(R.id.refuse_button).performClick();
        assertTrue(AppRunner.await(ringing::isFinishing, 10000));
        assertEquals("3", callState(caller, callId));
    }

    @Test
    public void receivedCallIsAccepted() throws Exception {
        Activity main = loginWithFriend("call-answer", "call-ringer");
        onTop(main);
        Party caller = new Party("call-ringer").login("pw");
        String callId = Party.post("cloudserver/sendCallingRequest.action", "initiatorName", caller.username,
                "loginUuid", caller.loginUuid, "receiverName", "call-answer")
                .getAsJsonObject("callingRequestVo").get("ci").getAsString();

        Activity ringing = awaitNext(main);
        ringing.findViewById(R.id.agree_button).performClick();
        Activity video = awaitNext(ringing);
        assertTrue(String.valueOf(video), video instanceof PHAgoraVideoActivity);
        // Pressing agree moves the call to state "2" and opens the video screen.
        assertEquals("2", callState(caller, callId));
    }

    @Test
    public void robotSpeedSetByTheCallerIsSavedOnTheCloud() throws Exception {
        Activity main = loginWithFriend("call-head", "call-setter");
        onTop(main);
        // the phone is the head of a connected robot
        RobotVo robotVo = new RobotVo();
        robotVo.setRobotName("PadBot-CALL-0001");
        robotVo.setRobotVersion(2000);
        DataContainer.getDataContainer().setCurrentRobotVo(robotVo);
        DataContainer.getDataContainer().setRobotConfigVo(
                RobotService.getInstance().getRobotConfigFromLocal(AppRunner.app(), "call-head", "PadBot-CALL-0001"));
        Party caller = new Party("call-setter").login("pw");
        Party.post("cloudserver/sendCallingRequest.action", "initiatorName", caller.username,
                "loginUuid", caller.loginUuid, "receiverName", "call-head");
        Activity ringing = awaitNext(main);
        ringing.findViewById(R.id.agree_button).performClick();
        Activity video = awaitNext(ringing);
        assertTrue(String.valueOf(video), video instanceof PHAgoraVideoActivity);

        // the caller's app sets the robot's speed to fast: the robot's config on the cloud follows
        RtmClient callerRtm = RtmClient.createInstance(AppRunner.app(), System.getProperty("padbot.agora.appId"),
                new RtmClientListener() {
                    public void onConnectionStateChanged(int state, int reason) {
                    }

                    public void onMessageReceived(RtmMessage message, String peerId) {
                    }

                    public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {
                    }

                    public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
                    }

                    public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
                    }

                    public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {
                    }

                    public void onTokenExpired() {
                    }

                    public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
                    }
                });
        // The caller logs into the messaging service as "inbot_" plus its username and sends
        // {"s":2} to "inbot_call-head".
        callerRtm.login(null, "inbot_call-setter", null);
        SendMessageOptions options = new SendMessageOptions();
        options.enableOfflineMessaging = true;
        callerRtm.sendMessageToPeer("inbot_call-head", callerRtm.createMessage("{\"s\":2}"), options, null);
        // Polls the cloud copy of the robot config until its speed type reads 2, meaning the app
        // forwarded the message.
        assertTrue(AppRunner.await(() -> {
            RobotConfigVo saved = RobotService.getInstance().loadRobotConfigFromServer("call-head", "PadBot-CALL-0001")
                    .getRobotConfigVo();
            return saved != null && saved.getRobotSpeedType() == 2;
        }, 10000));
        callerRtm.logout(null);
        // The robot fields are cleared so later tests in the same JVM do not see a connected
        // robot.
        DataContainer.getDataContainer().setCurrentRobotVo(null);
        DataContainer.getDataContainer().setRobotConfigVo(null);
    }

    /** The friend as the app's contacts list hands it to the friend info screen. */
    static UserVo friend(String username) {
        AppRunner.await(() -> DataContainer.getDataContainer().getUserVoByUserName(username) != null, 10000);
        return DataContainer.getDataContainer().getUserVoByUserName(username);
    }

    /** Opens the friend's info screen, as the contacts list does, and presses the call button there. */
    static Activity placeCall(String friend) {
        Intent info = new Intent(AppRunner.app(), PHFriendInfoActivity.class);
        // The UserVo comes from the app's own contact data, matching what the contacts list would
        // pass.
        info.putExtra("userVo", friend(friend));
        Activity friendInfo = Robolectric.buildActivity(PHFriendInfoActivity.class, info).setup().get();
        friendInfo.findViewById(R.id.send_call_button).performClick();
        // The info screen's call button starts the sending screen, which awaitNext opens.
        return awaitNext(friendInfo);
    }

    /** The calls of a party, newest first, as the cloud lists them. */
    static JsonArray calls(Party party) throws Exception {
        // The cloud lists calls newest first, which is why callers read index 0 as the latest
        // call.
        return Party.post("cloudserver/loadLatestCallingRequest.action", "u", party.username, "l", party.loginUuid)
                .getAsJsonArray("cl");
    }

    /**
     * Like stateOf, this wraps checked exceptions so the count can be polled from a lambda.
     */
    static int callsOf(Party party) {
        try {
            return calls(party).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the friend info screen hands on to a screen that places a call to the friend. */
    static Intent placing(Activity main, Class<? extends Activity> screen, Party friend) {
        // The extra keys and values copy those listed by the friend info screen; the nickname
        // follows the "-nick" suffix used when users are seeded.
        return new Intent(main, screen).putExtra("friendUsername", friend.username)
                .putExtra("friendNickname", friend.username + "-nick").putExtra("currentUserArea", "xg")
                .putExtra("otherUserArea", "xg").putExtra("callingTool", "0");
    }

    /**
     * Starts a screen that places a call to the friend, with what the friend info screen hands on, waits for the
     * friend's calls-th call and has the friend agree to it.
     */
    static Activity placedAndAgreed(Activity main, Class<? extends Activity> screen, Party friend, int calls) throws Exception {
        // Waits until the friend's list holds exactly calls entries, takes the newest and agrees
        // to it, expecting the reply field "mc" to be 10000.
        Activity sending = Robolectric.buildActivity(screen, placing(main, screen, friend)).setup().get();
        assertTrue(AppRunner.await(() -> callsOf(friend) == calls, 10000));
        String callId = calls(friend).get(0).getAsJsonObject().get("ci").getAsString();
        assertEquals(10000, Party.post("cloudserver/agreeCallingRequest.action", "u", friend.username, "l", friend.loginUuid,
                "c", callId, "dt", "phone", "v", "2.0.0").get("mc").getAsInt());
        return sending;
    }

    /** How many times the app has asked the cloud for a call's details, as its HTTP log shows. */
    static int detailsLoads() {
        // Counts entries under the "http_test" log tag that end with the details action. The count
        // therefore depends on the app logging each request URL there.
        return (int) ShadowLog.getLogsForTag("http_test").stream()
                .filter(item -> item.msg.endsWith("cloudserver/loadCallingInfoById.action")).count();
    }

    @Test
    public void placedCallRingsTheFriendAndTheCallerEndsIt() throws Exception {
        loginWithFriend("call-dialer", "call-friend");
        Party callee = new Party("call-friend").login("pw");

        Activity sending = placeCall("call-friend");
        assertTrue(String.valueOf(sending), sending instanceof PHAgoraSendActivity);
        // Exactly one call in the callee's list shows the press rang the friend; its state starts
        // as "1".
        assertTrue(AppRunner.await(() -> {
            try {
                return calls(callee).size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000));
        String callId = calls(callee).get(0).getAsJsonObject().get("ci").getAsString();
        assertEquals("1", callState(callee, callId));

        sending.findViewById(R.id.send_end_call_button).performClick();
        // Ending from the sending screen moves the cloud state to "4".
        assertTrue(AppRunner.await(() -> "4".equals(stateOf(callee, callId)), 10000));
        assertTrue(AppRunner.await(() -> {
            // The main looper is advanced on each poll so the screen's queued finish can run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return sending.isFinishing();
        }, 10000));
    }

    @Test
    public void answeredCallAsksForTheCameraAndMicrophoneNotGranted() throws Exception {
        Activity main = loginWithFriend("call-unpermitted", "call-permit-friend");
        Party friend = new Party("call-permit-friend").login("pw");
        // Permissions are denied only after login, so the call screens are the part that finds
        // them missing.
        shadowOf(AppRunner.app()).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        String camera = main.getString(R.string.permission_name_camera);
        int placed = 0;
        // each screen that places a call, started with what the friend info screen hands on
        for (Class<? extends Activity> screen : Arrays.asList(PHCallingSendActivity.class, PHAgoraSendActivity.class,
                PHEasemobSendActivity.class)) {
            // placed counts across the loop, so the third screen waits for the friend's third
            // call.
            Activity sending = placedAndAgreed(main, screen, friend, ++placed);
            String callId = calls(friend).get(0).getAsJsonObject().get("ci").getAsString();
            // the call's details fail to load at first (the app's login is spoilt): the screen loads them again
            String loginUuid = DataContainer.getDataContainer().getLoginUuid();
            // A corrupted login uuid makes details loads fail. Waiting for two more loads than
            // before proves the screen retried, and the real uuid is then restored.
            DataContainer.getDataContainer().setLoginUuid("spoilt");
            int loads = detailsLoads();
            assertTrue(screen.getSimpleName(), AppRunner.await(() -> detailsLoads() >= loads + 2, 10000));
            DataContainer.getDataContainer().setLoginUuid(loginUuid);
            // the friend answers: the screen asks for what it lacks, and cancelling there ends the call
            assertTrue(screen.getSimpleName(), AppRunner.await(() -> {
                AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
                // The dialog must be showing and name the camera permission.
                return asked != null && asked.isShowing() && shadowOf(asked).getMessage().toString().contains(camera);
            }, 10000));
            // The negative button cancels the request, and the test then expects the call to reach
            // state "4" and the screen to finish.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(AppRunner.await(() -> "4".equals(stateOf(friend, callId)), 10000));
            assertTrue(AppRunner.await(() -> {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return sending.isFinishing();
            }, 10000));
        }
    }

    @Test
    public void backPressedBeforeTheCloudAnswersEndsTheCall() throws Exception {
        Activity main = loginWithFriend("call-back-early", "call-back-friend");
        Party friend = new Party("call-back-friend").login("pw");
        int placed = 0;
        for (Class<? extends Activity> screen : Arrays.asList(PHCallingSendActivity.class, PHAgoraSendActivity.class,
                PHEasemobSendActivity.class)) {
            // the call rings on the cloud, but the screen has not yet been handed its id
            Activity sending = Robolectric.buildActivity(screen, placing(main, screen, friend)).create().get();
            int calls = ++placed;
            // Waits through AppRunner.waitOffMainLoop, not await, until the friend's list holds
            // one more call.
            assertTrue(screen.getSimpleName(), AppRunner.waitOffMainLoop(() -> callsOf(friend) == calls));
            String callId = calls(friend).get(0).getAsJsonObject().get("ci").getAsString();
            // The back key goes straight to onKeyDown, and the call must then reach state "4".
            sending.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.getSimpleName(), AppRunner.waitOffMainLoop(() -> "4".equals(stateOf(friend, callId))));
        }
    }

    @Test
    public void callToAFriendAlreadyInACallIsToldBusy() throws Exception {
        loginWithFriend("call-busy-caller", "call-busy-friend");
        AppRunner.servers().cloud.registerUser("call-busy-other", "pw", "call-busy-other-nick");
        Party friend = new Party("call-busy-friend").login("pw");
        // The friend first calls a third user, so the friend is already in a call when the app
        // calls them.
        Party.post("cloudserver/sendCallingRequest.action", "initiatorName", friend.username,
                "loginUuid", friend.loginUuid, "receiverName", "call-busy-other");

        Activity sending = placeCall("call-busy-friend");
        assertTrue(String.valueOf(sending), sending instanceof PHAgoraSendActivity);
        // the cloud answers busy; the screen says so, then closes
        String busy = "call-busy-friend-nick " + sending.getString(R.string.account_friendinfo_message_in_call);
        assertTrue(AppRunner.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Dialog hud = ShadowDialog.getLatestDialog();
            return hud != null && hud.isShowing()
                    && busy.equals(((TextView) hud.findViewById(R.id.label)).getText().toString());
        }, 10000));
        // Two seconds of looper time are advanced so the screen's delayed close runs before
        // finishing is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(sending.isFinishing());
        // The friend's list still holds only their own call, so the refused attempt left no new
        // entry there.
        assertEquals(1, calls(friend).size());
    }

    @Test
    public void callRecordsListTheCallsFromTheRobotTab() throws Exception {
        Activity main = loginWithFriend("call-records", "call-recorded");
        onTop(main);
        Party friend = new Party("call-recorded").login("pw");
        String callId = Party.post("cloudserver/sendCallingRequest.action", "initiatorName", friend.username,
                "loginUuid", friend.loginUuid, "receiverName", "call-records")
                .getAsJsonObject("callingRequestVo").get("ci").getAsString();
        // The friend's call to the user is invalidated right after being sent, before any screen
        // answers it.
        Party.post("cloudserver/invalidCallingRequest.action", "u", friend.username, "l", friend.loginUuid, "c", callId);

        // Tapping this image on the main screen opens the call records screen.
        main.findViewById(R.id.vido_chat_image_view).performClick();
        Activity records = awaitNext(main);
        assertTrue(String.valueOf(records), records instanceof PHCallingRecordActivity);
        ListView list = records.findViewById(R.id.calling_record_list_view);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The adapter is polled until it holds three rows. The row at position 1 is then built to
        // check that it shows the friend's nickname.
        assertTrue(AppRunner.await(() -> list.getAdapter().getCount() == 3, 10000));
        View record = list.getAdapter().getView(1, null, list);
        assertEquals("call-recorded-nick",
                ((TextView) record.findViewById(R.id.calling_record_history_nickname_tv)).getText().toString());
    }
}
