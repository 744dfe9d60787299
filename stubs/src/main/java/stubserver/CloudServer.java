/*
 * Stand-in for the app's cloud server (PadBotConstants.SERVER_IP): answers the cloudserver/*.action,
 * calling/*.action and userinfo/*.action requests that the app's services send (form posts and
 * multipart uploads), keeping accounts, friends, robots, calls, messages, QR codes, phrasebooks and
 * uploaded photos in memory; also the other hosts the app names on it (area lookup, the picture store's files, the yuyi
 * semantic service with the pictures its answers link). Pushes the app expects (calls, friend requests, messages, friend updates)
 * go to the WebSync stand-in and, for the app in this JVM, to the Getui stand-in.
 */
package stubserver;

import cn.zenrerio.padbotlib.constant.MessageCodeConstants;

import com.alibaba.sdk.android.oss.OSSClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.igexin.sdk.PushManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

import stubserver.CloudRecords.Advice;
import stubserver.CloudRecords.Call;
import stubserver.CloudRecords.ChatMessage;
import stubserver.CloudRecords.Config;
import stubserver.CloudRecords.Robot;
import stubserver.CloudRecords.Snippet;
import stubserver.CloudRecords.SystemMessage;
import stubserver.CloudRecords.User;

/**
 * The stand-in cloud server. Start it with {@link #start(int)}; point the app at it with the system
 * property {@code padbot.server=http://127.0.0.1:PORT/}.
 */
public class CloudServer {

    private static final int OK = MessageCodeConstants.MESSAGE_CODE_SUCCESS;

    /** Calls whose parties sent no heartbeat for this long are taken as ended. */
    private static final long CALL_HEARTBEAT_TIMEOUT_MILLIS = 60 * 1000;

    /** Longest call to a public robot, in minutes. */
    private static final int PUBLIC_ROBOT_MAX_DURING = 30;

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final Gson gson = new Gson();
    private final Object lock = new Object();
    private final Map<String, Function<Request, JsonObject>> endpoints = new HashMap<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final List<ChatMessage> chatMessages = new ArrayList<>();
    private final List<SystemMessage> systemMessages = new ArrayList<>();
    private final Map<String, Robot> robots = new LinkedHashMap<>();
    private final List<Advice> advices = new ArrayList<>();
    /** Every QR code handed out, to its owner; renewed ones stay here to be told apart as expired. */
    private final Map<String, String> qrcodeOwners = new HashMap<>();
    /** The newest published build per app type. */
    private final Map<String, Build> builds = new HashMap<>();
    /** Pushes made while handling a request, delivered once the request's state change is done. */
    private final List<String[]> outbox = new ArrayList<>();

    private HttpServer server;
    private ExecutorService executor;
    private WebSyncServer webSync;

    /** A request's form fields and its uploaded file, if any. */
    static final class Request {
        final Map<String, String> params = new HashMap<>();
        byte[] file;
        /** The address the request came to, e.g. "127.0.0.1:8088". */
        String host;

        String get(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }
    }

    /** A published build of the app. */
    private static final class Build {
        String version;
        String packageName;
        byte[] data;
    }

    /** Ends a request with the given message code. */
    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    public CloudServer() {
        on("cloudserver/registerUser.action", this::registerUserAction);
        on("cloudserver/validateUserName.action", this::validateUserName);
        on("cloudserver/validateEmail.action", this::validateEmail);
        on("cloudserver/login.action", this::login);
        on("cloudserver/loginValidate.action", this::loginValidate);
        on("cloudserver/loginByThirdPartyPlatform.action", this::loginByThirdPartyPlatform);
        on("cloudserver/registerThirdPartyPlatformUser.action", this::registerThirdPartyPlatformUser);
        on("cloudserver/validateThirdPartyPlatformUser.action", this::validateThirdPartyPlatformUser);
        on("cloudserver/logout.action", this::logout);
        on("cloudserver/findUser.action", this::findUser);
        on("cloudserver/loadPublicRobotMaxDuring.action", this::loadPublicRobotMaxDuring);
        on("cloudserver/syncUserInfoByLoginUuid.action", this::syncUserInfoByLoginUuid);
        on("cloudserver/updateUserNickname.action", this::updateUserNickname);
        on("cloudserver/updateUserAddress.action", this::updateUserAddress);
        on("cloudserver/updateUserPassword.action", this::updateUserPassword);
        on("cloudserver/saveUserAdvice.action", this::saveUserAdvice);
        on("cloudserver/updateUserLocation.action", this::updateUserLocation);
        on("cloudserver/sendResetPasswordRequest.action", this::sendResetPasswordRequest);
        on("cloudserver/loadOrRenewQrcode.action", this::loadOrRenewQrcode);
        on("cloudserver/checkVersionUpdate.action", this::checkVersionUpdate);
        on("cloudserver/updateUserArea.action", this::updateUserArea);
        on("userinfo/getAgoraRtmToken.action", this::getAgoraRtmToken);

        on("cloudserver/findAllFriendList.action", this::findAllFriendList);
        on("cloudserver/sendFriendRequest.action", this::sendFriendRequest);
        on("cloudserver/agreeAddFriend.action", this::agreeAddFriend);
        on("cloudserver/refuseAddFriend.action", this::refuseAddFriend);
        on("cloudserver/deleteFriendRelation.action", this::deleteFriendRelation);
        on("cloudserver/authFriendControl.action", r -> authFriendControl(r, true));
        on("cloudserver/cancelAuthFriendControl.action", r -> authFriendControl(r, false));
        on("cloudserver/shareLocation.action", r -> shareLocation(r, true));
        on("cloudserver/cancelShareLocation.action", r -> shareLocation(r, false));
        on("cloudserver/addFriendByQrcode.action", this::addFriendByQrcode);
        on("cloudserver/saveAuthSingleCalling.action", this::saveAuthSingleCalling);

        on("cloudserver/findRobotByName.action", this::findRobotByName);
        on("cloudserver/loadRobotDefaultInfo.action", this::loadRobotDefaultInfo);
        on("cloudserver/updateRobotConfig.action", this::updateRobotConfig);
        on("cloudserver/loadRobotConfig.action", this::loadRobotConfig);
        on("cloudserver/saveRobotVersion.action", this::saveRobotVersion);
        on("cloudserver/updateRobotElectricQuantity.action", this::updateRobotElectricQuantity);
        on("cloudserver/saveOrUpdateCurrentConnectRobot.action", this::saveOrUpdateCurrentConnectRobot);
        on("cloudserver/loadRobotImageByModel.action", this::loadRobotImageByModel);

        on("cloudserver/loadHeadPhotoByUsername.action", this::loadHeadPhotoByUsername);
        on("cloudserver/uploadHeadPhotoReturnMd5Code.action", this::uploadHeadPhoto);

        on("cloudserver/sendCallingRequest.action", this::sendCallingRequest);
        on("cloudserver/agreeCallingRequest.action", this::agreeCallingRequest);
        on("cloudserver/refuseCallingRequest.action", r -> endCall(r, "3", true));
        on("cloudserver/invalidCallingRequest.action", r -> endCall(r, "4", true));
        on("cloudserver/invalidCallingRequestWithoutValidate.action", r -> endCall(r, "4", false));
        on("cloudserver/overCallingRequest.action", r -> endCall(r, "5", true));
        on("cloudserver/invalidCallingRequestByUsername.action", this::invalidCallingRequestByUsername);
        on("cloudserver/loadCallingInfoById.action", this::loadCallingInfoById);
        on("cloudserver/loadLatestCallingRequest.action", this::loadLatestCallingRequest);
        on("cloudserver/buildServerPassword.action", this::buildServerPassword);
        on("calling/callingHeartbeatTimeUpdate.action", this::callingHeartbeatTimeUpdate);

        on("cloudserver/sendChatMessage.action", this::sendChatMessage);
        on("cloudserver/loadUnloadChatMessage.action", this::loadUnloadChatMessage);
        on("cloudserver/changeChatMessageUnloadYes.action", this::changeChatMessageUnloadYes);
        on("cloudserver/loadUnloadSystemMessage.action", this::loadUnloadSystemMessage);
        on("cloudserver/changeSystemMessageUnloadYes.action", this::changeSystemMessageUnloadYes);

        on("cloudserver/saveSpeechSnippet.action", this::saveSpeechSnippet);
        on("cloudserver/updateSpeechSnippet.action", this::updateSpeechSnippet);
        on("cloudserver/deleteSpeechSnippet.action", this::deleteSpeechSnippet);
        on("cloudserver/loadSpeechSnippet.action", this::loadSpeechSnippet);
    }

    // ------------------------------------------------------------------ life cycle

    /** Starts a server on the loopback address; port 0 takes a free port. */
    public static CloudServer start(int port) throws IOException {
        CloudServer cloudServer = new CloudServer();
        cloudServer.listen(port);
        return cloudServer;
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Where pushes go. */
    public void setWebSync(WebSyncServer webSync) {
        this.webSync = webSync;
    }

    /**
     * Registers an account through the same path as the register request, then gives it a nickname.
     * The password is the one the user types; it is sent on as the app sends it.
     *
     * @return the message code of the register answer
     */
    public int registerUser(String username, String password, String nickname) {
        Request request = new Request();
        request.params.put("userName", username);
        request.params.put("md5Password", Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
        request.params.put("email", username + "@localhost");
        int code = answer("cloudserver/registerUser.action", request).get("mc").getAsInt();
        if (code == OK && nickname != null) {
            synchronized (lock) {
                users.get(username).nickname = nickname;
            }
        }
        return code;
    }

    /** Adds a robot the server knows by its Bluetooth name, as its maker would list it. */
    public void registerRobot(String name, String model, String modelName, String bluetoothUuid, String serviceUuid,
                              String notifyCharactUuid, String writeCharactUuid, String readCharactUuid) {
        Robot robot = new Robot();
        robot.name = name;
        robot.model = model;
        robot.modelName = modelName;
        robot.bluetoothUuid = bluetoothUuid;
        robot.serviceUuid = serviceUuid;
        robot.notifyCharactUuid = notifyCharactUuid;
        robot.writeCharactUuid = writeCharactUuid;
        robot.readCharactUuid = readCharactUuid;
        synchronized (lock) {
            robots.put(name, robot);
        }
    }

    /** Publishes a build of an app type, offered to older versions by the update check and served for download. */
    public void publishApp(String appType, String version, String packageName, byte[] data) {
        Build build = new Build();
        build.version = version;
        build.packageName = packageName;
        build.data = data;
        synchronized (lock) {
            builds.put(appType, build);
        }
    }

    /** Starts the server alone: {@code java stubserver.CloudServer [port]} (default 8088). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        CloudServer cloudServer = start(port);
        System.out.println("cloud server stand-in at http://127.0.0.1:" + cloudServer.getPort() + "/");
    }

    // ------------------------------------------------------------------ HTTP

    private void on(String path, Function<Request, JsonObject> endpoint) {
        endpoints.put(path, endpoint);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String[] segments = path.split("/");
            String key = segments.length >= 2
                    ? segments[segments.length - 2] + "/" + segments[segments.length - 1] : path;
            Request request = new Request();
            request.host = exchange.getRequestHeaders().getFirst("Host");
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, contentType, request);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.ISO_8859_1), request.params);
            }
            JsonObject answer;
            if (endpoints.containsKey(key)) {
                answer = answer(key, request);
            } else if (segments.length >= 2 && "download".equals(segments[segments.length - 2])) {
                sendDownload(exchange, segments[segments.length - 1]);
                return;
            } else if (segments.length >= 2 && "oss".equals(segments[segments.length - 2])) {
                sendOssObject(exchange, segments[segments.length - 1]);
                return;
            } else if (path.endsWith("/area")) {
                answer = area();
            } else if (path.endsWith("/yuyi")) {
                answer = yuyi(request, "http://" + request.host + path);
            } else if (path.endsWith("/yuyi/picture")) {
                sendPicture(exchange, request.get("name"));
                return;
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            send(exchange, 200, answer.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "{}");
        } finally {
            exchange.close();
        }
    }

    /** Answers one endpoint, then delivers the pushes it made. */
    private JsonObject answer(String key, Request request) {
        JsonObject answer;
        List<String[]> pushes;
        synchronized (lock) {
            try {
                answer = endpoints.get(key).apply(request);
            } catch (Failure failure) {
                outbox.clear();
                answer = result(failure.code);
                if (key.startsWith("userinfo/")) {
                    answer.addProperty("messageCode", failure.code);
                }
            }
            pushes = new ArrayList<>(outbox);
            outbox.clear();
        }
        for (String[] push : pushes) {
            deliver(push[0], push[1], push[2]);
        }
        return answer;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Reads a multipart/form-data body: text parts become fields, the part with a file name the file. */
    private static void parseMultipart(byte[] body, String contentType, Request request) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                boundary = part.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = headerValue(headers, "name");
            if (headerValue(headers, "filename") != null) {
                request.file = data;
            } else if (name != null) {
                request.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String attribute) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(attribute + "=")) {
                    return part.substring(attribute.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    private static JsonObject result(int code) {
        JsonObject object = new JsonObject();
        object.addProperty("mc", code);
        return object;
    }

    /** Builds an object from name/value pairs; null values are left out. */
    private JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value == null) {
                continue;
            }
            object.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value : gson.toJsonTree(value));
        }
        return object;
    }

    private static String require(Request request, String name) {
        String value = request.get(name);
        if (value == null) {
            throw new Failure(MessageCodeConstants.MESSAGE_CODE_ERROR_PARAMETER);
        }
        return value;
    }

    private User user(String username) {
        User user = username == null ? null : users.get(username);
        if (user == null) {
            throw new Failure(MessageCodeConstants.MESSAGE_CODE_ERROR_GET_INFO);
        }
        return user;
    }

    /** The user of a request that carries a username and the login uuid of that user's session. */
    private User session(Request request, String userField, String uuidField) {
        User user = user(require(request, userField));
        String loginUuid = request.get(uuidField);
        if (user.loginUuid == null || !user.loginUuid.equals(loginUuid)) {
            throw new Failure(MessageCodeConstants.MESSAGE_CODE_ERROR_INVALID_REQUEST);
        }
        return user;
    }

    private User friendOf(User user, String friendName) {
        User friend = user(friendName);
        if (!user.friends.contains(friend.username)) {
            throw new Failure(MessageCodeConstants.MESSAGE_CODE_ERROR_HANDLE);
        }
        return friend;
    }

    private static String now() {
        return new SimpleDateFormat(TIME_FORMAT).format(new Date());
    }

    /** Chat and system messages: the app writes and reads their times as GMT. */
    private static String gmtNow() {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Undoes the Base64 the app wraps passwords in; a value that is not Base64 stays as sent. */
    private static String password(String sent) {
        if (sent == null) {
            return null;
        }
        try {
            return new String(Base64.getMimeDecoder().decode(sent.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return sent;
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseInt(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * The number of an app version as the app compares them: "2.1.0" gives 20100 (each part in two
     * digits); a plain number stays as it is.
     */
    private static int appVersion(String value, int otherwise) {
        if (value == null) {
            return otherwise;
        }
        if (!value.contains(".")) {
            return parseInt(value, otherwise);
        }
        StringBuilder digits = new StringBuilder("0");
        for (String part : value.trim().split("\\.")) {
            digits.append(part.length() <= 1 ? "0" + part : part);
        }
        return parseInt(digits.toString(), otherwise);
    }

    private static Integer parseInteger(String value) {
        try {
            return value == null ? null : Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private User findByAccount(String account) {
        if (account == null) {
            return null;
        }
        User user = users.get(account);
        if (user != null) {
            return user;
        }
        for (User candidate : users.values()) {
            if (account.equalsIgnoreCase(candidate.email)) {
                return candidate;
            }
        }
        return null;
    }

    private User findByPlatform(String platform, String platformUserId) {
        for (User candidate : users.values()) {
            if (platform != null && platform.equals(candidate.platform)
                    && platformUserId != null && platformUserId.equals(candidate.platformUserId)) {
                return candidate;
            }
        }
        return null;
    }

    private boolean emailTaken(String email) {
        for (User candidate : users.values()) {
            if (email.equalsIgnoreCase(candidate.email)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ pushes

    /** Queues a push of one of the app's message types to a user; delivered after the request. */
    private void push(String receiver, String messageType, String message) {
        JsonObject webSyncVo = object(
                "i", newId(),
                "r", receiver,
                "t", messageType,
                "m", message);
        User user = users.get(receiver);
        outbox.add(new String[]{receiver, webSyncVo.toString(), user == null ? null : user.geTuiClientId});
    }

    private void pushTarget(String receiver, String messageType, String fromUsername) {
        push(receiver, messageType, object("u", fromUsername).toString());
    }

    private void pushFriendUpdate(User user) {
        for (String friend : user.friends) {
            push(friend, "20", user.username);
        }
    }

    /** Sends a push over WebSync to the user's bound clients, and over Getui to the user's Getui client id. */
    private void deliver(String receiver, String dataJson, String geTuiClientId) {
        WebSyncServer target = webSync;
        if (target != null) {
            target.notifyBound(receiver, null, dataJson);
        }
        if (geTuiClientId != null) {
            try {
                if (geTuiClientId.equals(PushManager.getInstance().clientId())) {
                    PushManager.deliver(null, dataJson.getBytes(StandardCharsets.UTF_8));
                }
            } catch (LinkageError e) {
                // run alone, without the app's Android classes: no Getui client lives in this JVM
            }
        }
    }

    // ------------------------------------------------------------------ JSON of records

    private JsonObject userVo(User user, User viewer) {
        boolean friend = viewer != null && viewer.friends.contains(user.username);
        return object(
                "u", user.username,
                "e", user.email,
                "a", friend && viewer.authorized.contains(user.username),
                "b", friend && user.authorized.contains(viewer.username),
                "f", friend,
                "n", user.nickname,
                "c", user.countryCode,
                "m", user.headPhotoMd5,
                "z", user.area,
                "p", user.province,
                "l", friend && user.sharingLocationWith.contains(viewer.username) ? user.location : null,
                "s", friend && viewer.sharingLocationWith.contains(user.username),
                "t", friend && user.sharingLocationWith.contains(viewer.username),
                "v", user.appVersion,
                "act", friend && viewer.singleCallingAllowed.contains(user.username),
                "bct", friend && user.singleCallingAllowed.contains(viewer.username));
    }

    private JsonObject callingNotifyVo(Call call) {
        User initiator = users.get(call.initiator);
        User receiver = users.get(call.receiver);
        return object(
                "i", call.initiator,
                "in", initiator == null ? null : initiator.nickname,
                "r", call.receiver,
                "rn", receiver == null ? null : receiver.nickname,
                "cri", call.roomId,
                "iav", call.initiatorAppVersion,
                "rav", call.receiverAppVersion,
                "irv", call.initiatorRobotVersion == null ? 0 : call.initiatorRobotVersion,
                "rrv", call.receiverRobotVersion == null ? 0 : call.receiverRobotVersion,
                "c", call.id,
                "s", call.state,
                "n", call.networkState,
                "idt", call.initiatorDeviceType,
                "rdt", call.receiverDeviceType,
                "irc", call.initiatorRobotConnect,
                "rrc", call.receiverRobotConnect,
                "sa", call.serverArea,
                "co", call.callingTool,
                "io", call.oneWay);
    }

    private JsonObject callingRequestVoResult(Call call) {
        JsonObject answer = result(OK);
        answer.add("callingRequestVo", object(
                "ci", call.id,
                "rav", call.receiverAppVersion == null ? 0 : call.receiverAppVersion,
                "rct", call.rtcToken));
        return answer;
    }

    private JsonObject phrasebookVo(Snippet snippet) {
        return object("i", snippet.id, "c", snippet.content);
    }

    // ------------------------------------------------------------------ accounts

    private JsonObject registerUserAction(Request request) {
        String username = require(request, "userName");
        String password = require(request, "md5Password");
        String email = require(request, "email");
        if (users.containsKey(username)) {
            return result(MessageCodeConstants.REGISTER_VALIDATE_USERNAME_ALREADY_BEING_USED);
        }
        if (emailTaken(email)) {
            return result(MessageCodeConstants.REGISTER_VALIDATE_EMAIL_ALREADY_BEING_USED);
        }
        User user = new User();
        user.username = username;
        user.password = password(password);
        user.email = email;
        user.nickname = username;
        user.registerSource = request.get("r");
        users.put(username, user);
        return result(OK);
    }

    private JsonObject validateUserName(Request request) {
        return result(users.containsKey(require(request, "userName"))
                ? MessageCodeConstants.REGISTER_VALIDATE_USERNAME_ALREADY_BEING_USED : OK);
    }

    private JsonObject validateEmail(Request request) {
        return result(emailTaken(require(request, "email"))
                ? MessageCodeConstants.REGISTER_VALIDATE_EMAIL_ALREADY_BEING_USED : OK);
    }

    /** Opens a new session for the user: a new login uuid, which ends the one before. */
    private JsonObject openSession(User user, Request request, String languageField) {
        user.loginUuid = newId();
        if (request.get("gc") != null) {
            user.geTuiClientId = request.get("gc");
        }
        if (request.get("a") != null) {
            user.appType = request.get("a");
        }
        user.appVersion = appVersion(request.get("v"), user.appVersion);
        if (request.get("d") != null) {
            user.deviceType = request.get("d");
        }
        if (request.get(languageField) != null) {
            user.language = request.get(languageField);
        }
        return loginResult(user);
    }

    private JsonObject loginResult(User user) {
        JsonObject answer = result(OK);
        answer.addProperty("l", user.loginUuid);
        answer.addProperty("n", user.nickname);
        answer.addProperty("u", user.username);
        return answer;
    }

    private JsonObject login(Request request) {
        User user;
        if (request.get("tp") != null && request.get("pu") != null) {
            user = findByPlatform(request.get("tp"), request.get("pu"));
            if (user == null) {
                return result(MessageCodeConstants.LOGIN_USER_ERROR);
            }
        } else {
            user = findByAccount(request.get("u"));
            if (user == null) {
                return result(MessageCodeConstants.LOGIN_USER_ERROR);
            }
            if (user.password == null || !user.password.equals(password(request.get("p")))) {
                return result(MessageCodeConstants.LOGIN_PASSWORD_ERROR);
            }
        }
        return openSession(user, request, "l");
    }

    private JsonObject loginValidate(Request request) {
        User user = findByAccount(request.get("u"));
        if (user == null) {
            return result(MessageCodeConstants.LOGIN_USER_ERROR);
        }
        String loginUuid = request.get("l");
        boolean sameSession = loginUuid != null && loginUuid.equals(user.loginUuid);
        String sentPassword = request.get("p");
        if (sentPassword != null && user.password != null) {
            if (!user.password.equals(password(sentPassword))) {
                return result(MessageCodeConstants.LOGIN_PASSWORD_ERROR);
            }
        } else if (!sameSession) {
            // a third-party account proves itself only by its session
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_INVALID_REQUEST);
        }
        if (sameSession) {
            if (request.get("gc") != null) {
                user.geTuiClientId = request.get("gc");
            }
            user.appVersion = appVersion(request.get("v"), user.appVersion);
            return loginResult(user);
        }
        return openSession(user, request, "g");
    }

    private JsonObject loginByThirdPartyPlatform(Request request) {
        User user = findByPlatform(require(request, "tp"), require(request, "po"));
        if (user == null) {
            return result(MessageCodeConstants.MESSAGE_CODE_THIRD_PARTY_PLATFORM_USER_NOT_EXIST);
        }
        if (request.get("pk") != null) {
            user.iconUrl = request.get("pk");
        }
        return openSession(user, request, "l");
    }

    private JsonObject registerThirdPartyPlatformUser(Request request) {
        String username = require(request, "u");
        String platform = require(request, "tp");
        String platformUserId = require(request, "pu");
        if (users.containsKey(username)) {
            return result(MessageCodeConstants.REGISTER_VALIDATE_USERNAME_ALREADY_BEING_USED);
        }
        if (findByPlatform(platform, platformUserId) != null) {
            return result(MessageCodeConstants.MESSAGE_CODE_THIRD_PARTY_PLATFORM_USER_EXIST);
        }
        User user = new User();
        user.username = username;
        user.nickname = username;
        user.platform = platform;
        user.platformUserId = platformUserId;
        user.iconUrl = request.get("n");
        user.registerSource = request.get("r");
        users.put(username, user);
        return result(OK);
    }

    private JsonObject validateThirdPartyPlatformUser(Request request) {
        return result(findByPlatform(require(request, "p"), require(request, "u")) != null
                ? MessageCodeConstants.MESSAGE_CODE_THIRD_PARTY_PLATFORM_USER_EXIST
                : MessageCodeConstants.MESSAGE_CODE_THIRD_PARTY_PLATFORM_USER_NOT_EXIST);
    }

    private JsonObject logout(Request request) {
        User user = session(request, "u", "l");
        user.loginUuid = null;
        user.geTuiClientId = null;
        return result(OK);
    }

    private JsonObject findUser(Request request) {
        User viewer = session(request, "c", "l");
        User found = findByAccount(request.get("u"));
        if (found == null) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_GET_INFO);
        }
        JsonObject answer = result(OK);
        answer.add("u", userVo(found, viewer));
        return answer;
    }

    private JsonObject loadPublicRobotMaxDuring(Request request) {
        session(request, "u", "l");
        JsonObject answer = result(OK);
        answer.addProperty("d", PUBLIC_ROBOT_MAX_DURING);
        return answer;
    }

    private JsonObject syncUserInfoByLoginUuid(Request request) {
        User user = user(require(request, "u"));
        boolean valid = user.loginUuid != null && user.loginUuid.equals(request.get("l"));
        JsonObject answer = result(OK);
        answer.addProperty("v", valid);
        if (valid) {
            if (request.get("gc") != null) {
                user.geTuiClientId = request.get("gc");
            }
            user.appVersion = appVersion(request.get("v"), user.appVersion);
            Call waiting = null;
            for (Call call : calls.values()) {
                if (user.username.equals(call.receiver) && "1".equals(call.state) && isAlive(call)) {
                    waiting = call;
                }
            }
            if (waiting != null) {
                answer.add("c", callingNotifyVo(waiting));
            }
        }
        return answer;
    }

    private JsonObject updateUserNickname(Request request) {
        User user = session(request, "userName", "l");
        user.nickname = request.get("nickname");
        pushFriendUpdate(user);
        return result(OK);
    }

    private JsonObject updateUserAddress(Request request) {
        User user = session(request, "userName", "l");
        user.countryCode = request.get("countryCode");
        user.province = request.get("province");
        pushFriendUpdate(user);
        return result(OK);
    }

    private JsonObject updateUserPassword(Request request) {
        User user = session(request, "u", "l");
        String newPassword = require(request, "np");
        if (user.password == null || !user.password.equals(password(request.get("op")))) {
            return result(MessageCodeConstants.LOGIN_PASSWORD_ERROR);
        }
        user.password = password(newPassword);
        return result(OK);
    }

    private JsonObject saveUserAdvice(Request request) {
        User user = session(request, "userName", "l");
        Advice advice = new Advice();
        advice.username = user.username;
        advice.email = request.get("e");
        advice.appType = request.get("a");
        advice.version = request.get("version");
        advice.content = request.get("advice");
        advice.time = now();
        advices.add(advice);
        return result(OK);
    }

    private JsonObject updateUserLocation(Request request) {
        User user = session(request, "u", "l");
        user.location = request.get("p");
        for (String friend : user.sharingLocationWith) {
            push(friend, "20", user.username);
        }
        return result(OK);
    }

    private JsonObject sendResetPasswordRequest(Request request) {
        String email = require(request, "e");
        List<User> owners = new ArrayList<>();
        for (User candidate : users.values()) {
            if (email.equalsIgnoreCase(candidate.email)) {
                owners.add(candidate);
            }
        }
        if (owners.isEmpty()) {
            return result(MessageCodeConstants.RESETPASSWORD_VALIDATE_EMAIL_NO_REGISTER);
        }
        if (owners.size() > 1) {
            return result(MessageCodeConstants.RESETPASSWORD_VALIDATE_EMAIL_MULTIPLE_REGISTER);
        }
        // The mail with the reset link cannot leave this machine; the request is kept with the account.
        owners.get(0).resetRequestTime = now();
        return result(OK);
    }

    private JsonObject loadOrRenewQrcode(Request request) {
        User user = session(request, "u", "l");
        if (user.qrcode == null || Boolean.parseBoolean(request.get("r"))) {
            user.qrcode = newId();
            qrcodeOwners.put(user.qrcode, user.username);
        }
        JsonObject answer = result(OK);
        answer.addProperty("qrcode", user.qrcode);
        return answer;
    }

    private JsonObject checkVersionUpdate(Request request) {
        String appType = require(request, "ap");
        String currentVersion = require(request, "cv");
        Build build = builds.get(appType);
        JsonObject answer = result(OK);
        boolean newer = build != null && compareVersions(build.version, currentVersion) > 0;
        answer.addProperty("n", newer);
        if (newer) {
            answer.addProperty("u", "http://" + request.host + "/download/" + build.packageName);
            answer.addProperty("p", build.packageName);
        }
        return answer;
    }

    /** Compares dotted version numbers part by part. */
    private static int compareVersions(String a, String b) {
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            int x = i < as.length ? parseInt(as[i], 0) : 0;
            int y = i < bs.length ? parseInt(bs[i], 0) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    /** A file of the picture store (padbot.oss.server defaults to this server's "oss"), where the OSS stand-in keeps it. */
    private static void sendOssObject(HttpExchange exchange, String key) throws IOException {
        File file = new File(OSSClient.bucketFolder(System.getProperty("padbot.oss.bucket", "padbot")), key);
        sendBytes(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null, null);
    }

    private void sendDownload(HttpExchange exchange, String packageName) throws IOException {
        byte[] data = null;
        synchronized (lock) {
            for (Build build : builds.values()) {
                if (build.packageName.equals(packageName)) {
                    data = build.data;
                }
            }
        }
        sendBytes(exchange, data, "application/vnd.android.package-archive");
    }

    /** Sends the data (with its type, where given), or 404 where there is none. */
    private static void sendBytes(HttpExchange exchange, byte[] data, String contentType) throws IOException {
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private JsonObject updateUserArea(Request request) {
        User user = session(request, "u", "l");
        user.area = request.get("z");
        for (String friend : user.friends) {
            push(friend, "16", object("u", user.username, "z", user.area).toString());
        }
        return result(OK);
    }

    private JsonObject getAgoraRtmToken(Request request) {
        User user = user(require(request, "un"));
        if (user.rtmToken == null) {
            user.rtmToken = newId();
        }
        JsonObject answer = result(OK);
        answer.addProperty("messageCode", OK);
        answer.addProperty("data", user.rtmToken);
        return answer;
    }

    // ------------------------------------------------------------------ friends

    private JsonObject findAllFriendList(Request request) {
        User user = session(request, "userName", "l");
        JsonArray list = new JsonArray();
        for (String friend : user.friends) {
            list.add(userVo(users.get(friend), user));
        }
        JsonObject answer = result(OK);
        answer.add("userVoList", list);
        return answer;
    }

    private SystemMessage systemMessage(String owner, User from, String bizType) {
        SystemMessage message = new SystemMessage();
        message.messageId = newId();
        message.owner = owner;
        message.target = from.username;
        message.targetNickname = from.nickname;
        message.bizType = bizType;
        message.initiateTime = gmtNow();
        systemMessages.add(message);
        push(owner, "4", object("t", bizType, "u", from.username).toString());
        return message;
    }

    private JsonObject sendFriendRequest(Request request) {
        User stranger = session(request, "stranger", "l");
        User user = user(require(request, "userName"));
        if (user == stranger) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_HANDLE);
        }
        if (user.friends.contains(stranger.username)) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_REPEAT);
        }
        user.pendingRequestsFrom.add(stranger.username);
        systemMessage(user.username, stranger, "1");
        return result(OK);
    }

    private void makeFriends(User a, User b) {
        a.friends.add(b.username);
        b.friends.add(a.username);
        a.pendingRequestsFrom.remove(b.username);
        b.pendingRequestsFrom.remove(a.username);
    }

    private void markHandled(String owner, String target, String messageId) {
        for (SystemMessage message : systemMessages) {
            if ("1".equals(message.bizType) && owner.equals(message.owner) && target.equals(message.target)
                    && (messageId == null || messageId.equals(message.messageId) || !message.handled)) {
                message.handled = true;
            }
        }
    }

    private JsonObject agreeAddFriend(Request request) {
        User user = session(request, "u", "l");
        User stranger = user(require(request, "t"));
        if (!user.pendingRequestsFrom.contains(stranger.username) && !user.friends.contains(stranger.username)) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_HANDLE);
        }
        makeFriends(user, stranger);
        markHandled(user.username, stranger.username, request.get("m"));
        systemMessage(stranger.username, user, "2");
        JsonObject answer = result(OK);
        answer.addProperty("e", stranger.username);
        return answer;
    }

    private JsonObject refuseAddFriend(Request request) {
        User user = session(request, "u", "l");
        User stranger = user(require(request, "t"));
        if (!user.pendingRequestsFrom.remove(stranger.username)) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_HANDLE);
        }
        markHandled(user.username, stranger.username, request.get("m"));
        systemMessage(stranger.username, user, "3");
        JsonObject answer = result(OK);
        answer.addProperty("e", stranger.username);
        return answer;
    }

    private JsonObject deleteFriendRelation(Request request) {
        User user = session(request, "userName", "l");
        User friend = friendOf(user, require(request, "friendUserName"));
        for (User[] pair : new User[][]{{user, friend}, {friend, user}}) {
            pair[0].friends.remove(pair[1].username);
            pair[0].authorized.remove(pair[1].username);
            pair[0].sharingLocationWith.remove(pair[1].username);
            pair[0].singleCallingAllowed.remove(pair[1].username);
        }
        pushTarget(friend.username, "8", user.username);
        return result(OK);
    }

    private JsonObject authFriendControl(Request request, boolean auth) {
        User user = session(request, "userName", "l");
        User friend = friendOf(user, require(request, "friendUserName"));
        if (auth) {
            user.authorized.add(friend.username);
        } else {
            user.authorized.remove(friend.username);
        }
        pushTarget(friend.username, auth ? "6" : "7", user.username);
        return result(OK);
    }

    private JsonObject shareLocation(Request request, boolean share) {
        User user = session(request, "u", "l");
        User friend = friendOf(user, require(request, "f"));
        if (share) {
            user.sharingLocationWith.add(friend.username);
        } else {
            user.sharingLocationWith.remove(friend.username);
        }
        pushTarget(friend.username, share ? "13" : "14", user.username);
        return result(OK);
    }

    private JsonObject addFriendByQrcode(Request request) {
        User user = session(request, "u", "l");
        String qrcode = require(request, "q");
        String ownerName = qrcodeOwners.get(qrcode);
        if (ownerName == null) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_GET_INFO);
        }
        User owner = users.get(ownerName);
        if (!qrcode.equals(owner.qrcode)) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_EXPIRE);
        }
        if (owner == user) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_HANDLE);
        }
        if (user.friends.contains(owner.username)) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_REPEAT);
        }
        makeFriends(user, owner);
        systemMessage(owner.username, user, "2");
        return result(OK);
    }

    private JsonObject saveAuthSingleCalling(Request request) {
        User user = session(request, "u", "l");
        User friend = friendOf(user, require(request, "f"));
        boolean allow = "1".equals(request.get("io"));
        if (allow) {
            user.singleCallingAllowed.add(friend.username);
        } else {
            user.singleCallingAllowed.remove(friend.username);
        }
        push(friend.username, "39", object("u", user.username, "b", allow).toString());
        return result(OK);
    }

    // ------------------------------------------------------------------ robots

    private JsonObject findRobotByName(Request request) {
        session(request, "userName", "l");
        Robot robot = robots.get(require(request, "name"));
        if (robot == null) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_GET_INFO);
        }
        JsonObject answer = result(OK);
        answer.add("robotVo", object(
                "r", robot.name,
                "bu", robot.bluetoothUuid,
                "su", robot.serviceUuid,
                "nu", robot.notifyCharactUuid,
                "wu", robot.writeCharactUuid,
                "ru", robot.readCharactUuid,
                "m", robot.model,
                "mn", robot.modelName,
                "st", robot.supportType));
        return answer;
    }

    /** Sensor limits and battery voltages by robot version, as the robots' makers give them. */
    private JsonObject loadRobotDefaultInfo(Request request) {
        session(request, "u", "l");
        int version = parseInt(request.get("rvn"), -1);
        double infra;
        Double top = null;
        double maxVol = 12.3;
        double minVol = 9.7;
        if (version == 1001) {
            infra = 25.0;
        } else if (version >= 1002 && version < 1800) {
            infra = 20.0;
        } else if (version >= 1800 && version < 1900) {
            infra = 20.0;
            top = 40.0;
        } else if (version >= 1900) {
            infra = 20.0;
            top = 40.0;
            maxVol = 8.2;
            minVol = 6.5;
        } else {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_GET_INFO);
        }
        JsonObject answer = result(OK);
        answer.add("rdi", object("v", version, "minV", minVol, "maxV", maxVol,
                "l", infra, "r", infra, "f", infra, "b", infra, "t", top));
        return answer;
    }

    private Robot robot(String name) {
        Robot robot = robots.get(name);
        if (robot == null) {
            robot = new Robot();
            robot.name = name;
            robots.put(name, robot);
        }
        return robot;
    }

    private JsonObject updateRobotConfig(Request request) {
        User user = session(request, "u", "l");
        Config config = new Config();
        config.speedType = parseInt(request.get("s"), 0);
        config.autoInfra = "1".equals(request.get("e"));
        config.usbChargingType = parseInt(request.get("b"), 0);
        config.roboticCharge = "1".equals(request.get("c"));
        robot(require(request, "n")).configs.put(user.username, config);
        return result(OK);
    }

    private JsonObject loadRobotConfig(Request request) {
        User user = session(request, "u", "l");
        String name = require(request, "n");
        Robot robot = robots.get(name);
        Config config = robot == null ? null : robot.configs.get(user.username);
        if (config == null) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_GET_INFO);
        }
        JsonObject answer = result(OK);
        answer.add("c", object("s", config.speedType, "u", config.usbChargingType, "i", config.autoInfra,
                "c", config.roboticCharge, "n", name, "un", user.username));
        return answer;
    }

    private JsonObject saveRobotVersion(Request request) {
        robot(require(request, "sn")).robotVersion = require(request, "rv");
        return result(OK);
    }

    private JsonObject updateRobotElectricQuantity(Request request) {
        session(request, "u", "l");
        robot(require(request, "n")).electricQuantity = require(request, "q");
        return result(OK);
    }

    private JsonObject saveOrUpdateCurrentConnectRobot(Request request) {
        User user = session(request, "u", "l");
        user.currentRobot = require(request, "s");
        robot(user.currentRobot);
        return result(OK);
    }

    private JsonObject loadRobotImageByModel(Request request) {
        session(request, "u", "l");
        require(request, "m");
        // No model pictures are uploaded to this server.
        return result(MessageCodeConstants.MESSAGE_CODE_ERROR_GET_INFO);
    }

    // ------------------------------------------------------------------ photos

    private JsonObject loadHeadPhotoByUsername(Request request) {
        session(request, "c", "l");
        User owner = user(require(request, "u"));
        if (owner.headPhoto == null) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_GET_INFO);
        }
        int size = parseInt(request.get("s"), 0);
        JsonArray data = new JsonArray();
        for (byte b : scaled(owner.headPhoto, size)) {
            data.add(new JsonPrimitive(b));
        }
        JsonObject answer = result(OK);
        answer.add("f", object("k", owner.username, "m", owner.headPhotoMd5, "d", data));
        return answer;
    }

    /** The photo scaled to size x size pixels; as uploaded when it is no image the JDK reads. */
    private static byte[] scaled(byte[] photo, int size) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(photo));
            if (image == null || size <= 0) {
                return photo;
            }
            BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = out.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, size, size, null);
            g.dispose();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            return photo;
        }
    }

    private JsonObject uploadHeadPhoto(Request request) {
        User user = session(request, "u", "l");
        if (request.file == null || request.file.length == 0) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_PARAMETER);
        }
        user.headPhoto = request.file;
        user.headPhotoMd5 = md5(request.file);
        pushFriendUpdate(user);
        JsonObject answer = result(OK);
        answer.addProperty("e", user.headPhotoMd5);
        return answer;
    }

    // ------------------------------------------------------------------ calls

    private boolean isAlive(Call call) {
        return ("1".equals(call.state) || "2".equals(call.state))
                && System.currentTimeMillis() - call.heartbeatMillis < CALL_HEARTBEAT_TIMEOUT_MILLIS;
    }

    private boolean inCall(String username) {
        for (Call call : calls.values()) {
            if ((username.equals(call.initiator) || username.equals(call.receiver)) && isAlive(call)) {
                return true;
            }
        }
        return false;
    }

    private void pushCall(String receiver, Call call) {
        String messageType = "1".equals(call.state) && call.oneWay ? "34" : "3";
        push(receiver, messageType, object("c", callingNotifyVo(call)).toString());
    }

    private JsonObject sendCallingRequest(Request request) {
        User initiator = session(request, "initiatorName", "loginUuid");
        User receiver = user(require(request, "receiverName"));
        if (receiver == initiator) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_HANDLE);
        }
        if (inCall(receiver.username) || inCall(initiator.username)) {
            return result(MessageCodeConstants.CALLING_REQUEST_IS_BUSY_NOW);
        }
        Call call = new Call();
        call.id = newId();
        call.roomId = newId();
        call.initiator = initiator.username;
        call.receiver = receiver.username;
        call.state = "1";
        call.networkState = request.get("networkState");
        call.initiatorDeviceType = request.get("deviceType");
        call.initiatorRobotConnect = request.get("initiatorRobotConnect");
        call.initiatorAppVersion = appVersion(request.get("version"), initiator.appVersion);
        call.receiverAppVersion = receiver.appVersion;
        call.initiatorRobotVersion = parseInteger(request.get("robotVersion"));
        call.serverArea = request.get("z");
        call.oneWay = "1".equals(request.get("t"));
        call.callingTool = request.get("co");
        // A random hex id, not an RTC token signed for the room as Agora issues them; it goes back
        // to both parties in callingRequestVo as "rct".
        call.rtcToken = newId();
        call.initiateTime = now();
        call.heartbeatMillis = System.currentTimeMillis();
        calls.put(call.id, call);
        pushCall(receiver.username, call);
        return callingRequestVoResult(call);
    }

    private Call call(Request request, User party) {
        Call call = calls.get(require(request, "c"));
        if (call == null || !(party.username.equals(call.initiator) || party.username.equals(call.receiver))) {
            throw new Failure(MessageCodeConstants.MESSAGE_CODE_ERROR_GET_INFO);
        }
        return call;
    }

    private JsonObject agreeCallingRequest(Request request) {
        User receiver = session(request, "u", "l");
        Call call = call(request, receiver);
        if (!receiver.username.equals(call.receiver) || !"1".equals(call.state) || !isAlive(call)) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_INVALID);
        }
        call.state = "2";
        call.receiverDeviceType = request.get("dt");
        call.receiverRobotConnect = request.get("rrc");
        call.receiverAppVersion = appVersion(request.get("v"), receiver.appVersion);
        call.receiverRobotVersion = parseInteger(request.get("rv"));
        call.heartbeatMillis = System.currentTimeMillis();
        pushCall(call.initiator, call);
        return callingRequestVoResult(call);
    }

    /** Refuses ("3"), cancels ("4") or ends ("5") a call and tells the other party. */
    private JsonObject endCall(Request request, String state, boolean validate) {
        User party = validate ? session(request, "u", "l") : user(require(request, "u"));
        Call call = call(request, party);
        if ("1".equals(call.state) || "2".equals(call.state)) {
            call.state = state;
            call.endTime = now();
            String other = party.username.equals(call.initiator) ? call.receiver : call.initiator;
            pushCall(other, call);
        }
        return callingRequestVoResult(call);
    }

    private JsonObject invalidCallingRequestByUsername(Request request) {
        User party = session(request, "u", "l");
        String other = require(request, "t");
        Call last = null;
        for (Call call : calls.values()) {
            boolean between = (party.username.equals(call.initiator) && other.equals(call.receiver))
                    || (party.username.equals(call.receiver) && other.equals(call.initiator));
            if (between && ("1".equals(call.state) || "2".equals(call.state))) {
                call.state = "4";
                call.endTime = now();
                pushCall(other, call);
                last = call;
            }
        }
        if (last == null) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_GET_INFO);
        }
        return callingRequestVoResult(last);
    }

    private JsonObject loadCallingInfoById(Request request) {
        User party = session(request, "u", "l");
        Call call = call(request, party);
        JsonObject answer = result(OK);
        answer.add("c", callingNotifyVo(call));
        return answer;
    }

    private JsonObject loadLatestCallingRequest(Request request) {
        User user = session(request, "u", "l");
        List<Call> mine = new ArrayList<>();
        for (Call call : calls.values()) {
            if (user.username.equals(call.initiator) || user.username.equals(call.receiver)) {
                mine.add(0, call);
            }
        }
        JsonArray list = new JsonArray();
        for (Call call : mine) {
            User initiator = users.get(call.initiator);
            User receiver = users.get(call.receiver);
            list.add(object(
                    "ci", call.id,
                    "i", call.initiator,
                    "in", initiator == null ? null : initiator.nickname,
                    "r", call.receiver,
                    "rn", receiver == null ? null : receiver.nickname,
                    "b", call.initiateTime,
                    "e", call.endTime));
        }
        JsonObject answer = result(OK);
        answer.add("cl", list);
        return answer;
    }

    private JsonObject buildServerPassword(Request request) {
        User user = session(request, "u", "l");
        JsonObject answer = result(OK);
        answer.add("serverPasswordVo", object("username", user.username, "password", newId()));
        return answer;
    }

    private JsonObject callingHeartbeatTimeUpdate(Request request) {
        User party = session(request, "u", "l");
        Call call = call(request, party);
        if (!isAlive(call)) {
            return result(MessageCodeConstants.MESSAGE_CODE_ERROR_INVALID);
        }
        call.heartbeatMillis = System.currentTimeMillis();
        return result(OK);
    }

    // ------------------------------------------------------------------ messages

    private JsonObject chatMessageVo(ChatMessage message) {
        return object("u", message.muid, "s", message.sender, "r", message.receiver,
                "t", message.sendTime, "c", message.content);
    }

    private JsonObject sendChatMessage(Request request) {
        User sender = session(request, "s", "l");
        User receiver = friendOf(sender, require(request, "r"));
        String muid = require(request, "u");
        for (ChatMessage sent : chatMessages) {
            if (muid.equals(sent.muid)) {
                return result(MessageCodeConstants.MESSAGE_CODE_ERROR_REPEAT);
            }
        }
        ChatMessage message = new ChatMessage();
        message.muid = muid;
        message.sender = sender.username;
        message.receiver = receiver.username;
        message.content = require(request, "c");
        message.sendTime = gmtNow();
        chatMessages.add(message);
        push(receiver.username, "15", chatMessageVo(message).toString());
        return result(OK);
    }

    private JsonObject loadUnloadChatMessage(Request request) {
        User user = session(request, "u", "l");
        JsonArray list = new JsonArray();
        for (ChatMessage message : chatMessages) {
            if (user.username.equals(message.receiver) && !message.loaded) {
                list.add(chatMessageVo(message));
            }
        }
        JsonObject answer = result(OK);
        answer.add("ml", list);
        return answer;
    }

    private JsonObject changeChatMessageUnloadYes(Request request) {
        User user = session(request, "u", "l");
        String latest = require(request, "t");
        for (ChatMessage message : chatMessages) {
            if (user.username.equals(message.receiver) && message.sendTime.compareTo(latest) <= 0) {
                message.loaded = true;
            }
        }
        return result(OK);
    }

    private JsonObject loadUnloadSystemMessage(Request request) {
        User user = session(request, "u", "l");
        JsonArray list = new JsonArray();
        for (SystemMessage message : systemMessages) {
            if (user.username.equals(message.owner) && !message.loaded) {
                list.add(object("u", message.messageId, "owner", message.owner, "t", message.target,
                        "ti", message.targetNickname, "c", message.content, "b", message.bizType,
                        "it", message.initiateTime, "isHandle", message.handled));
            }
        }
        JsonObject answer = result(OK);
        answer.add("systemMsgVoList", list);
        return answer;
    }

    private JsonObject changeSystemMessageUnloadYes(Request request) {
        User user = session(request, "u", "l");
        String latest = require(request, "t");
        for (SystemMessage message : systemMessages) {
            if (user.username.equals(message.owner) && message.initiateTime.compareTo(latest) <= 0) {
                message.loaded = true;
            }
        }
        return result(OK);
    }

    // ------------------------------------------------------------------ phrasebook

    private Snippet snippet(User user, String id) {
        for (Snippet snippet : user.snippets) {
            if (snippet.id.equals(id)) {
                return snippet;
            }
        }
        throw new Failure(MessageCodeConstants.MESSAGE_CODE_ERROR_GET_INFO);
    }

    private JsonObject saveSpeechSnippet(Request request) {
        User user = session(request, "u", "l");
        Snippet snippet = new Snippet();
        snippet.id = newId();
        snippet.content = require(request, "c");
        snippet.createTime = now();
        user.snippets.add(snippet);
        JsonObject answer = result(OK);
        answer.add("ss", phrasebookVo(snippet));
        return answer;
    }

    private JsonObject updateSpeechSnippet(Request request) {
        User user = session(request, "u", "l");
        snippet(user, require(request, "i")).content = require(request, "c");
        return result(OK);
    }

    private JsonObject deleteSpeechSnippet(Request request) {
        User user = session(request, "u", "l");
        user.snippets.remove(snippet(user, require(request, "i")));
        return result(OK);
    }

    private JsonObject loadSpeechSnippet(Request request) {
        User user = session(request, "u", "l");
        JsonArray list = new JsonArray();
        for (Snippet snippet : user.snippets) {
            list.add(phrasebookVo(snippet));
        }
        JsonObject answer = result(OK);
        answer.add("sl", list);
        return answer;
    }

    // ------------------------------------------------------------------ other hosts

    /** The area lookup host: the area of the server that serves this machine, from {@code padbot.area}. */
    private JsonObject area() {
        return object("z", System.getProperty("padbot.area", "xg"));
    }

    // ------------------------------------------------------------------ semantic service (yuyi)

    private static final String[] WEATHERS = {"晴", "多云", "阴", "小雨", "中雨", "雷阵雨"};
    private static final String[] WINDS = {"东风", "南风", "西风", "北风", "东南风", "西北风"};
    private static final String[] DAYS = {"今天", "明天", "后天"};
    private static final String[] COOKING = {"红烧", "清蒸", "炒", "烧", "炖", "蒸", "煮", "炸", "拌", "焖", "煎", "烤"};

    /**
     * The semantic service: answers what the user said ("info") in the kind of its question: weather
     * for the city named, a recipe for the dish named, a place for a way asked, else a chat answer
     * that repeats what was heard. The weather is this stand-in's own, drawn from the city and date.
     *
     * @param base the address this request came to, for the pictures the answer links
     */
    private JsonObject yuyi(Request request, String base) {
        long started = System.currentTimeMillis();
        String info = request.get("info");
        String question = info == null ? "" : info.trim().replaceAll("[\\s，。？！、,.?!]+$", "");
        JsonObject app;
        if (question.isEmpty()) {
            app = object("service", "error", "code", "1", "msg", "没有听清您说的话，请再说一遍");
        } else if (question.contains("天气")) {
            app = weatherAnswer(question, base);
        } else if (question.matches(".*(怎么做|的做法|做法|菜谱|食谱)$") || question.matches("^(怎么做|教我做).+")) {
            app = cookbookAnswer(question, base);
        } else if (question.matches("^(导航到|导航去|带我去|去).+") || question.matches(".+(怎么走|在哪里|在哪儿|在哪)$")) {
            app = mapAnswer(question, base);
        } else {
            app = null;
        }
        if (app == null) {
            String reply = "您说的是“" + question + "”";
            app = object("service", "faq", "text", reply, "answer", object("rtype", "text", "content", reply));
        }
        return object("responseHeader", object("status", 0, "QTime", (int) (System.currentTimeMillis() - started)),
                "response", object("app", app));
    }

    private JsonObject weatherAnswer(String question, String base) {
        int day = 0;
        for (int i = 0; i < DAYS.length; i++) {
            if (question.contains(DAYS[i])) {
                day = i;
            }
        }
        String city = question.substring(0, question.indexOf("天气"))
                .replaceAll("今天|明天|后天|现在|今日|明日|最近|这几天|请问|帮我|查一下|查询|告诉我|的", "");
        if (city.isEmpty()) {
            city = question.substring(question.indexOf("天气") + 2)
                    .replaceAll("怎么样|如何|好不好|怎样|今天|明天|后天|的|在|吗|呢", "");
        }
        if (city.isEmpty()) {
            city = "本地";
        }
        JsonArray days = new JsonArray();
        String[] spoken = null;
        Calendar date = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < DAYS.length; i++) {
            String when = format.format(date.getTime());
            // The hash of city plus date picks weather, wind, force and temperatures, so the same
            // city on the same date answers alike in every run (String.hashCode is fixed by the
            // language), unlike a real forecast; night is always 4 to 10 degrees below day.
            int seed = Math.abs((city + when).hashCode());
            String weather = WEATHERS[seed % WEATHERS.length];
            String wind = WINDS[(seed / 7) % WINDS.length] + (1 + (seed / 31) % 5) + "级";
            int dayTemp = 12 + (seed / 131) % 20;
            int nightTemp = dayTemp - 4 - (seed / 17) % 7;
            days.add(object("city", city, "date", when, "weather", weather, "wind", wind,
                    "daytemp", dayTemp + "℃", "nighttemp", nightTemp + "℃", "logo", picture(base, weather)));
            if (i == day) {
                spoken = new String[]{weather, wind, String.valueOf(dayTemp), String.valueOf(nightTemp)};
            }
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        String text = city + DAYS[day] + spoken[0] + "，" + spoken[1] + "，白天" + spoken[2] + "度，夜间" + spoken[3] + "度";
        return object("service", "weather", "text", text, "answer", object("rtype", "weather", "weather", days));
    }

    private JsonObject cookbookAnswer(String question, String base) {
        // The recipe is made up from the words of the question, not looked up: the first cooking
        // word found becomes the method and splits the rest into foods, so "红烧鱼" gives method "红烧"
        // and one food "鱼", then fixed template steps around them.
        String dish = question.replaceAll("怎么做|的做法|做法|菜谱|食谱|教我做|请问|告诉我|我想吃|我想学", "");
        if (dish.isEmpty()) {
            return null;
        }
        String method = "炒";
        String rest = dish;
        for (String cooking : COOKING) {
            if (dish.contains(cooking)) {
                method = cooking;
                rest = dish.replace(cooking, "、");
                break;
            }
        }
        List<String> foods = new ArrayList<>();
        for (String food : rest.split("、")) {
            if (!food.isEmpty()) {
                foods.add(food);
            }
        }
        if (foods.isEmpty()) {
            foods.add(dish);
        }
        String named = String.join("、", foods);
        StringBuilder ingredient = new StringBuilder();
        for (String food : foods) {
            ingredient.append(food).append("适量，");
        }
        ingredient.append("盐少许，食用油适量");
        String steps = "1. 将" + named + "洗净，切好备用；2. 锅中放油烧热，下入" + named + "，" + method
                + "至熟透；3. 加盐调味，出锅装盘。";
        JsonObject cookbook = object("name", dish, "img", picture(base, dish), "ingredient", ingredient.toString(),
                "steps", steps);
        return object("service", "cookbook", "text", "为您找到" + dish + "的做法",
                "answer", object("rtype", "cookbook", "cookbook", cookbook));
    }

    private JsonObject mapAnswer(String question, String base) {
        String place = question.replaceAll("^(导航到|导航去|带我去|去)", "").replaceAll("(怎么走|在哪里|在哪儿|在哪)$", "");
        if (place.isEmpty()) {
            return null;
        }
        // No place is looked up: the answer carries only the name taken from the question, and its
        // "navigation" link is a plain coloured picture from this server.
        return object("service", "map", "text", "为您找到" + place + "，点击开始导航",
                "answer", object("rtype", "map", "location", object("name", place), "navigation", picture(base, place)));
    }

    private static String picture(String base, String name) {
        return base + "/picture?name=" + URLEncoder.encode(name, StandardCharsets.UTF_8);
    }

    /** A picture for an answer: a PNG in a colour drawn from its name. */
    private static void sendPicture(HttpExchange exchange, String name) throws IOException {
        // Every picture is a 200x200 square of one colour from the name's hash (black when no name
        // is given), in place of real weather icons, dish photos or maps.
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color((name == null ? 0 : name.hashCode()) & 0xffffff));
        g.fillRect(0, 0, 200, 200);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        sendBytes(exchange, bytes.toByteArray(), "image/png");
    }
}
