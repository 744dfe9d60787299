package cn.zenrerio.padbotphone.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrerio.module.padbot.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zenrerio.padbotphone.AppRunner;
import cn.zenrerio.padbotphone.androidservice.WebSyncService;
import cn.zenrerio.padbotphone.calling.agora.PHAgoraReceiveActivity;

/** J11: calls between the app's user and a friend played through the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallingTest {

    /** The other party: a user of the cloud stand-in, spoken to over its HTTP endpoints. */
    static class Party {
        final String username;
        String loginUuid;

        Party(String username) {
            this.username = username;
        }

        Party login(String password) throws Exception {
            JsonObject answer = post("cloudserver/login.action", "u", username,
                    "p", Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
            loginUuid = answer.get("l").getAsString();
            return this;
        }

        static JsonObject post(String action, String... fields) throws Exception {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("padbot.server") + action).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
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
        Party.post("cloudserver/sendFriendRequest.action", "stranger", friend, "l", other.loginUuid, "userName", user);
        Party.post("cloudserver/agreeAddFriend.action", "u", user, "l", me.loginUuid, "t", friend);

        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Activity screen = AppRunner.launch();
        ((EditText) screen.findViewById(R.id.user_name_edit_text)).setText(user);
        ((EditText) screen.findViewById(R.id.password_edit_text)).setText("pw");
        ((Button) screen.findViewById(R.id.login_button)).performClick();
        Activity login = screen;
        AppRunner.await(login::isFinishing, 10000);
        Activity main = AppRunner.next(login);
        runStartedServices();
        return main;
    }

    /** Plays the system: runs the services the app asked to start. */
    static void runStartedServices() {
        for (Intent intent = shadowOf(AppRunner.app()).getNextStartedService(); intent != null;
             intent = shadowOf(AppRunner.app()).getNextStartedService()) {
            System.out.println("started service " + intent.getComponent() + " " + intent.getExtras());
            if (WebSyncService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(WebSyncService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void receivedCallIsRefused() throws Exception {
        Activity main = loginWithFriend("j11-recv", "j11-caller");
        System.out.println("main " + main);
        Party caller = new Party("j11-caller").login("pw");
        JsonObject sent = Party.post("cloudserver/sendCallingRequest.action", "initiatorName", caller.username,
                "loginUuid", caller.loginUuid, "receiverName", "j11-recv");
        System.out.println(sent);
        Activity[] ringing = new Activity[1];
        AppRunner.await(() -> (ringing[0] = AppRunner.next(main)) != null, 10000);
        System.out.println("ringing " + ringing[0]);
    }
}
