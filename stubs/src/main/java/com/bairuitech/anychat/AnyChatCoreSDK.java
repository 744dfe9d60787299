/*
 * Stand-in for the AnyChat video SDK (com.bairuitech.anychat), which no registry serves and whose
 * engine is native with a cloud server: the clients of this JVM meet in an in-memory server
 * (rooms, users, text, files, camera and microphone states); video surfaces stay plain.
 *
 * Each AnyChatCoreSDK object is one client: Connect, Login (a user id is given out), EnterRoom;
 * the others in the room get OnAnyChatUserAtRoomMessage, text (SendTextMessage), files (TransFile,
 * copied into a temporary folder of the receiver) and camera/microphone state changes. Events come
 * on the main thread. SDK options (SetSDKOptionInt) are process-wide, as in the SDK.
 */
package com.bairuitech.anychat;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnyChatCoreSDK {
    private static final int BRAC_SO_LOCALVIDEO_WIDTHCTRL = 38;
    private static final int BRAC_SO_LOCALVIDEO_HEIGHTCTRL = 39;
    /** error code of a request made before connecting/logging in/entering a room */
    private static final int ERROR_NOT_READY = 20;
    private static final int ERROR_NO_SUCH_USER = 205;

    public static final AnyChatCameraHelper mCameraHelper = new AnyChatCameraHelper();

    private static final Map<Integer, Integer> options = new ConcurrentHashMap<Integer, Integer>();

    // the in-memory server
    private static final Object server = new Object();
    private static final Map<Integer, AnyChatCoreSDK> users = new HashMap<Integer, AnyChatCoreSDK>();
    private static int nextUserId = 1;
    private static int nextTaskId = 1;
    private static final Map<Integer, Integer> taskProgress = new HashMap<Integer, Integer>();

    public final AnyChatVideoHelper mVideoHelper = new AnyChatVideoHelper();
    public final AnyChatSensorHelper mSensorHelper = new AnyChatSensorHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AnyChatBaseEvent baseEvent;
    private AnyChatTextMsgEvent textMsgEvent;
    private AnyChatTransDataEvent transDataEvent;
    private AnyChatStateChgEvent stateChgEvent;

    private boolean connected;
    private int userId = -1;
    private String userName;
    private int roomId = -1;
    private int cameraState = 1; // 0 no camera, 1 closed, 2 open
    private boolean micOpen;

    public void SetBaseEvent(AnyChatBaseEvent e) {
        baseEvent = e;
    }

    public void SetTextMessageEvent(AnyChatTextMsgEvent e) {
        textMsgEvent = e;
    }

    public void SetTransDataEvent(AnyChatTransDataEvent e) {
        transDataEvent = e;
    }

    public void SetStateChgEvent(AnyChatStateChgEvent e) {
        stateChgEvent = e;
    }

    public static int SetSDKOptionInt(int optname, int optval) {
        options.put(optname, optval);
        return 0;
    }

    public static int GetSDKOptionInt(int optname) {
        Integer value = options.get(optname);
        return value == null ? 0 : value;
    }

    /**
     * The server address and port are ignored and the connection always succeeds in this stub,
     * unlike the SDK, which connects to the given server and can report a failed connection with
     * false.
     */
    public int Connect(String serverAddress, int port) {
        synchronized (server) {
            connected = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (baseEvent != null) {
                    baseEvent.OnAnyChatConnectMessage(true);
                }
            }
        });
        return 0;
    }

    /**
     * The password is not checked here: once Connect has run, any name gets a user id, whereas
     * with the SDK the server decides whether the login succeeds.
     */
    public int Login(String name, String password) {
        final int id;
        final int error;
        synchronized (server) {
            if (!connected) {
                id = -1;
                error = ERROR_NOT_READY;
            } else {
                if (userId < 0) {
                    userId = nextUserId++;
                    users.put(userId, this);
                }
                userName = name;
                id = userId;
                error = 0;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (baseEvent != null) {
                    baseEvent.OnAnyChatLoginMessage(id, error);
                }
            }
        });
        return error;
    }

    /**
     * Entering a room always succeeds in this stub and the password is ignored, unlike the SDK,
     * whose server can refuse the room with an error code.
     */
    public int EnterRoom(final int room, String password) {
        final List<AnyChatCoreSDK> others = new ArrayList<AnyChatCoreSDK>();
        final int count;
        synchronized (server) {
            if (userId < 0) {
                return ERROR_NOT_READY;
            }
            roomId = room;
            others.addAll(roomMates());
            count = others.size() + 1;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (baseEvent != null) {
                    baseEvent.OnAnyChatEnterRoomMessage(room, 0);
                    baseEvent.OnAnyChatOnlineUserMessage(count, room);
                }
            }
        });
        for (final AnyChatCoreSDK other : others) {
            other.post(new Runnable() {
                @Override
                public void run() {
                    if (other.baseEvent != null) {
                        other.baseEvent.OnAnyChatUserAtRoomMessage(userId, true);
                    }
                }
            });
        }
        return 0;
    }

    public int LeaveRoom(int room) {
        final List<AnyChatCoreSDK> others;
        final int id;
        synchronized (server) {
            if (roomId < 0 || (room != -1 && room != roomId)) {
                return ERROR_NOT_READY;
            }
            others = roomMates();
            roomId = -1;
            id = userId;
        }
        for (final AnyChatCoreSDK other : others) {
            other.post(new Runnable() {
                @Override
                public void run() {
                    if (other.baseEvent != null) {
                        other.baseEvent.OnAnyChatUserAtRoomMessage(id, false);
                    }
                }
            });
        }
        return 0;
    }

    public int Logout() {
        if (roomId >= 0) {
            LeaveRoom(roomId);
        }
        synchronized (server) {
            users.remove(userId);
            userId = -1;
            connected = false;
        }
        return 0;
    }

    public int UserCameraControl(int user, int open) {
        if (user != -1 && user != userId) {
            // opening a remote camera means subscribing to its video: it is shown when it is open
            return 0;
        }
        cameraState = open != 0 ? 2 : 1;
        notifyRoom(new Notifier() {
            @Override
            public void notify(AnyChatCoreSDK other, int id) {
                if (other.stateChgEvent != null) {
                    other.stateChgEvent.OnAnyChatCameraStateChgMessage(id, cameraState);
                }
            }
        });
        return 0;
    }

    public int UserSpeakControl(int user, int open) {
        if (user != -1 && user != userId) {
            return 0;
        }
        micOpen = open != 0;
        notifyRoom(new Notifier() {
            @Override
            public void notify(AnyChatCoreSDK other, int id) {
                if (other.stateChgEvent != null) {
                    other.stateChgEvent.OnAnyChatMicStateChgMessage(id, micOpen);
                }
            }
        });
        return 0;
    }

    public int GetCameraState(int user) {
        AnyChatCoreSDK client = client(user);
        return client == null ? 0 : client.cameraState;
    }

    public int GetSpeakState(int user) {
        AnyChatCoreSDK client = client(user);
        return client != null && client.micOpen ? 1 : 0;
    }

    /** The width of a user's video: the local capture size while the camera is open. */
    public int GetUserVideoWidth(int user) {
        AnyChatCoreSDK client = client(user);
        if (client == null || client.cameraState != 2) {
            return 0;
        }
        // The size returned for a remote user is also this process's local capture option, or 320
        // by 240 when unset, not the size that user's camera actually sends as in the SDK.
        int width = GetSDKOptionInt(BRAC_SO_LOCALVIDEO_WIDTHCTRL);
        return width != 0 ? width : 320;
    }

    public int GetUserVideoHeight(int user) {
        AnyChatCoreSDK client = client(user);
        if (client == null || client.cameraState != 2) {
            return 0;
        }
        int height = GetSDKOptionInt(BRAC_SO_LOCALVIDEO_HEIGHTCTRL);
        return height != 0 ? height : 240;
    }

    public int SetVideoPos(int user, Surface surface, int left, int top, int right, int bottom) {
        return client(user) == null ? ERROR_NO_SUCH_USER : 0;
    }

    /**
     * The control itself has no effect in this stub; only whether the user is known is checked.
     */
    public int UserInfoControl(int user, int infoType, int wParam, int lParam, String strParam) {
        return client(user) == null ? ERROR_NO_SUCH_USER : 0;
    }

    public int SendTextMessage(int toUser, final int secret, final String message) {
        final AnyChatCoreSDK target;
        final int from;
        synchronized (server) {
            target = users.get(toUser);
            from = userId;
            if (target == null || target.roomId != roomId || roomId < 0) {
                return ERROR_NO_SUCH_USER;
            }
        }
        final int to = toUser;
        target.post(new Runnable() {
            @Override
            public void run() {
                if (target.textMsgEvent != null) {
                    target.textMsgEvent.OnAnyChatTextMessage(from, to, secret != 0, message);
                }
            }
        });
        return 0;
    }

    /**
     * The whole file is copied before this returns, so a task's progress goes from 0 straight to
     * 100, unlike the SDK, which sends the file in the background with progress rising step by
     * step.
     */
    public int TransFile(int toUser, String localPathName, final int wParam, final int lParam, int flags, AnyChatOutParam outParam) {
        final AnyChatCoreSDK target;
        final int from;
        final int taskId;
        synchronized (server) {
            target = users.get(toUser);
            from = userId;
            if (target == null || target.roomId != roomId || roomId < 0) {
                return ERROR_NO_SUCH_USER;
            }
            taskId = nextTaskId++;
            taskProgress.put(taskId, 0);
        }
        final File source = new File(localPathName);
        final File received;
        try {
            File folder = new File(System.getProperty("java.io.tmpdir"), "anychat-" + toUser);
            folder.mkdirs();
            received = new File(folder, taskId + "_" + source.getName());
            Files.copy(source.toPath(), received.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            synchronized (server) {
                taskProgress.remove(taskId);
            }
            return ERROR_NOT_READY;
        }
        synchronized (server) {
            taskProgress.put(taskId, 100);
        }
        outParam.SetIntValue(taskId);
        target.post(new Runnable() {
            @Override
            public void run() {
                if (target.transDataEvent != null) {
                    target.transDataEvent.OnAnyChatTransFile(from, source.getName(), received.getPath(),
                            (int) received.length(), wParam, lParam, taskId);
                }
            }
        });
        return 0;
    }

    /** infoName 1: the task's progress in percent. */
    public int QueryTransTaskInfo(int user, int taskId, int infoName, AnyChatOutParam outParam) {
        synchronized (server) {
            Integer progress = taskProgress.get(taskId);
            if (progress == null) {
                return ERROR_NO_SUCH_USER;
            }
            outParam.SetIntValue(progress);
        }
        return 0;
    }

    private AnyChatCoreSDK client(int user) {
        if (user == -1 || user == userId) {
            return this;
        }
        synchronized (server) {
            return users.get(user);
        }
    }

    private List<AnyChatCoreSDK> roomMates() {
        List<AnyChatCoreSDK> mates = new ArrayList<AnyChatCoreSDK>();
        if (roomId < 0) {
            return mates;
        }
        for (AnyChatCoreSDK client : users.values()) {
            if (client != this && client.roomId == roomId) {
                mates.add(client);
            }
        }
        return mates;
    }

    private interface Notifier {
        void notify(AnyChatCoreSDK other, int fromUserId);
    }

    private void notifyRoom(final Notifier notifier) {
        final List<AnyChatCoreSDK> others;
        final int id;
        synchronized (server) {
            others = roomMates();
            id = userId;
        }
        for (final AnyChatCoreSDK other : others) {
            other.post(new Runnable() {
                @Override
                public void run() {
                    notifier.notify(other, id);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
