package cn.zenrerio.padbotphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrerio.module.padbot.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import cn.zenrerio.padbotphone.androidservice.WebSyncService;

/**
 * The other user of a test, played over the cloud stand-in's HTTP endpoints (another phone);
 * and the app's own user, logged in through the login screen.
 */
public class Peer {

    static final String PASSWORD = "pw123";

    /** WebSync services the tests started for the app, stopped by {@link #stopServices()}. */
    private static final List<ServiceController<WebSyncService>> services = new ArrayList<>();

    public final String username;
    private String loginUuid;

    private Peer(String username) {
        this.username = username;
    }

    /** Registers a user on the cloud stand-in and logs it in there, as a phone of a recent app version would. */
    public static Peer register(String username) throws Exception {
        AppRunner.servers().cloud.registerUser(username, PASSWORD, username + " nick");
        Peer peer = new Peer(username);
        peer.loginUuid = post("cloudserver/login.action", "u", username, "v", "10500",
                "p", Base64.getEncoder().encodeToString(PASSWORD.getBytes(StandardCharsets.UTF_8))).get("l").getAsString();
        return peer;
    }

    /**
     * Registers the app's user, starts the app, logs in on its login screen and runs the
     * services the app then starts (the WebSync link); returns the main screen.
     */
    public static Activity logInApp(String username) throws Exception {
        AppRunner.servers().cloud.registerUser(username, PASSWORD, username + " nick");
        Activity login = AppRunner.launch();
        ((EditText) login.findViewById(R.id.user_name_edit_text)).setText(username);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(PASSWORD);
        ((Button) login.findViewById(R.id.login_button)).performClick();
        if (!AppRunner.await(login::isFinishing, 10000)) {
            throw new AssertionError("login did not finish");
        }
        Activity main = AppRunner.next(login);
        runStartedServices();
        return main;
    }

    /** Plays the system: runs the WebSync services the app asked for under a user. */
    public static void runStartedServices() {
        for (Intent intent = shadowOf(AppRunner.app()).getNextStartedService(); intent != null;
                intent = shadowOf(AppRunner.app()).getNextStartedService()) {
            if (WebSyncService.class.getName().equals(intent.getComponent().getClassName())
                    && intent.getStringExtra("username") != null) {
                services.add(Robolectric.buildService(WebSyncService.class, intent).create().startCommand(0, 1));
            }
        }
    }

    /** Ends the WebSync links of the test. */
    public static void stopServices() {
        for (ServiceController<WebSyncService> service : services) {
            service.destroy();
        }
        services.clear();
    }

    /** The user's session with the cloud server of the app's user, as the server keeps it. */
    public static Peer of(String username, String loginUuid) {
        Peer peer = new Peer(username);
        peer.loginUuid = loginUuid;
        return peer;
    }

    public JsonObject sendFriendRequest(String to) throws Exception {
        return post("cloudserver/sendFriendRequest.action", "stranger", username, "l", loginUuid, "userName", to);
    }

    public JsonObject agreeFriendRequest(String from) throws Exception {
        return post("cloudserver/agreeAddFriend.action", "u", username, "l", loginUuid, "t", from);
    }

    public JsonObject refuseFriendRequest(String from) throws Exception {
        return post("cloudserver/refuseAddFriend.action", "u", username, "l", loginUuid, "t", from);
    }

    /** Sends a friend request to the app's user and has it taken, on the server only. */
    public void befriend(Peer other) throws Exception {
        sendFriendRequest(other.username);
        other.agreeFriendRequest(username);
    }

    public JsonObject deleteFriend(String name) throws Exception {
        return post("cloudserver/deleteFriendRelation.action", "userName", username, "l", loginUuid, "friendUserName", name);
    }

    /** The friends' entries, as the server lists them to this user. */
    public JsonArray friends() throws Exception {
        return post("cloudserver/findAllFriendList.action", "userName", username, "l", loginUuid).getAsJsonArray("userVoList");
    }

    public JsonObject friend(String name) throws Exception {
        for (JsonElement friend : friends()) {
            if (name.equals(friend.getAsJsonObject().get("u").getAsString())) {
                return friend.getAsJsonObject();
            }
        }
        return null;
    }

    public JsonArray systemMessages() throws Exception {
        return post("cloudserver/loadUnloadSystemMessage.action", "u", username, "l", loginUuid).getAsJsonArray("systemMsgVoList");
    }

    public JsonArray chatMessages() throws Exception {
        return post("cloudserver/loadUnloadChatMessage.action", "u", username, "l", loginUuid).getAsJsonArray("ml");
    }

    public JsonObject sendChatMessage(String to, String muid, String content) throws Exception {
        return post("cloudserver/sendChatMessage.action", "s", username, "l", loginUuid, "r", to, "u", muid, "c", content);
    }

    public JsonObject shareLocation(String with) throws Exception {
        return post("cloudserver/shareLocation.action", "u", username, "l", loginUuid, "f", with);
    }

    public JsonObject updateLocation(String latLng) throws Exception {
        return post("cloudserver/updateUserLocation.action", "u", username, "l", loginUuid, "p", latLng);
    }

    public String qrcode() throws Exception {
        return post("cloudserver/loadOrRenewQrcode.action", "u", username, "l", loginUuid).get("qrcode").getAsString();
    }

    /** Posts a form to the cloud stand-in and reads its JSON answer. */
    public static JsonObject post(String action, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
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
