/*
 * Stand-in for the app's cloud server (the host at PadBotConstants.SERVER_IP): the records it keeps
 * in memory. Used by CloudServer only.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** In-memory records of the stand-in cloud server. */
final class CloudRecords {

    private CloudRecords() {
    }

    /** An account. */
    static final class User {
        String username;
        String email;
        /** The password as the app sends it, after its Base64 transport encoding is undone; null for third-party accounts. */
        String password;
        String nickname;
        String registerSource;
        String platform;
        String platformUserId;
        String iconUrl;
        String countryCode;
        String province;
        String location;
        String area;
        String loginUuid;
        String geTuiClientId;
        String appType;
        int appVersion;
        String deviceType;
        String language;
        String currentRobot;
        String qrcode;
        String rtmToken;
        /** When a password reset mail was last asked for. */
        String resetRequestTime;
        byte[] headPhoto;
        String headPhotoMd5;
        /** Friends, by username. */
        final Set<String> friends = new LinkedHashSet<>();
        /** Friends this user lets control its robot. */
        final Set<String> authorized = new LinkedHashSet<>();
        /** Friends this user shares its location with. */
        final Set<String> sharingLocationWith = new LinkedHashSet<>();
        /** Friends whose calls this user's device takes on its own (one-way calls). */
        final Set<String> singleCallingAllowed = new LinkedHashSet<>();
        /** Usernames that asked this user to be friends and were not answered yet. */
        final Set<String> pendingRequestsFrom = new LinkedHashSet<>();
        final List<Snippet> snippets = new ArrayList<>();
    }

    /** A calling request and its state: "1" waiting, "2" agreed, "3" refused, "4" cancelled, "5" ended. */
    static final class Call {
        String id;
        String initiator;
        String receiver;
        String state;
        String roomId;
        String networkState;
        String initiatorDeviceType;
        String receiverDeviceType;
        String initiatorRobotConnect;
        String receiverRobotConnect;
        Integer initiatorAppVersion;
        Integer receiverAppVersion;
        Integer initiatorRobotVersion;
        Integer receiverRobotVersion;
        String serverArea;
        String callingTool;
        boolean oneWay;
        String rtcToken;
        String initiateTime;
        String endTime;
        long heartbeatMillis;
    }

    /** A chat message kept until the receiver has loaded it. */
    static final class ChatMessage {
        String muid;
        String sender;
        String receiver;
        String sendTime;
        String content;
        boolean loaded;
    }

    /** A system message: bizType "1" friend request, "2" request agreed, "3" request refused. */
    static final class SystemMessage {
        String messageId;
        String owner;
        String target;
        String targetNickname;
        String bizType;
        String content;
        String initiateTime;
        boolean handled;
        boolean loaded;
    }

    /** A phrase of a user's phrasebook (speech snippet). */
    static final class Snippet {
        String id;
        String content;
        String createTime;
    }

    /** A robot known to the server, by its Bluetooth name. */
    static final class Robot {
        String name;
        String bluetoothUuid;
        String serviceUuid;
        String notifyCharactUuid;
        String writeCharactUuid;
        String readCharactUuid;
        String model;
        String modelName;
        String supportType;
        String robotVersion;
        String electricQuantity;
        /** Config per username. */
        final Map<String, Config> configs = new LinkedHashMap<>();
    }

    /** A user's settings for one robot. */
    static final class Config {
        int speedType;
        boolean autoInfra;
        int usbChargingType;
        boolean roboticCharge;
    }

    /** Feedback a user sent. */
    static final class Advice {
        String username;
        String email;
        String appType;
        String version;
        String content;
        String time;
    }
}
