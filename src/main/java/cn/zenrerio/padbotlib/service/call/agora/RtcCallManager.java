/*
 * Holds one Agora RTC engine and one RTM client, both created by init, and relays their callbacks
 * to the app. RTC events fan out to every IEventListener in a copy-on-write list, while RTM events
 * go to a single replaceable RtmClientListener; peer online-status changes reach both. init must
 * run before the accessors return anything and before registerRtcAccount, rtmLogout or closeVideo
 * can reach the SDK, since those methods skip the SDK call while the engine or client is null.
 * RtcGlobal records the local account and the most recently joined remote uid from these flows.
 */
package cn.zenrerio.padbotlib.service.call.agora;

import android.content.Context;

import cn.zenrerio.padbotlib.util.LogUtil;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 声网通话管理：持有音视频引擎（RTC）和消息客户端（RTM），把它们的事件转给注册的监听者。
 * 声网的App ID由系统属性 padbot.agora.appId 设置。
 */
public class RtcCallManager {

    private static final String TAG = "RtcCallManager";

    /**
     * Read once when the class loads, so setting the property afterwards has no effect; the empty
     * default is used when the property is absent.
     */
    private static final String APP_ID = System.getProperty("padbot.agora.appId", "");

    private static RtcCallManager instance = new RtcCallManager();

    private RtcEngine mRtcEngine;
    private RtmClient mRtmClient;
    private final RtcConfig mRtcConfig = new RtcConfig();
    private final RtcGlobal mGlobal = new RtcGlobal();
    /**
     * Copy-on-write lets SDK callbacks iterate the listeners while other threads add or remove
     * them, without a ConcurrentModificationException.
     */
    private final List<IEventListener> mEventListeners = new CopyOnWriteArrayList<IEventListener>();
    /**
     * Volatile so a listener set on one thread is seen on the SDK callback thread; each callback
     * copies it into a local first, so it cannot turn null between the check and the call.
     */
    private volatile RtmClientListener mRtmListener;

    private RtcCallManager() {
    }

    public static RtcCallManager getInstance() {
        return instance;
    }

    /**
     * 创建音视频引擎和消息客户端
     */
    public void init(Context context) {
        // If either create call throws, the error is only logged; the engine stays set when only
        // the RTM client fails, and any field left null turns the guarded methods below into
        // no-ops.
        try {
            mRtcEngine = RtcEngine.create(context, APP_ID, mRtcEventHandler);
            mRtmClient = RtmClient.createInstance(context, APP_ID, mRtmClientListener);
        } catch (Exception e) {
            LogUtil.e(TAG, "init agora failed: " + e.getMessage());
        }
    }

    public RtcEngine rtcEngine() {
        return mRtcEngine;
    }

    public RtmClient rtmClient() {
        return mRtmClient;
    }

    public RtcConfig rtcConfig() {
        return mRtcConfig;
    }

    public RtcGlobal global() {
        return mGlobal;
    }

    /**
     * 用用户账号注册本地用户，之后以该账号加入频道
     */
    public void registerRtcAccount(String userAccount) {
        // The username is stored before the null check, so it is kept even when the engine does
        // not exist yet and no registration takes place.
        mGlobal.setLocalUsername(userAccount);
        if (mRtcEngine != null) {
            mRtcEngine.registerLocalUserAccount(APP_ID, userAccount);
        }
    }

    public void registerEventListener(IEventListener listener) {
        // Null and already-registered listeners are ignored, so each listener receives each event
        // once.
        if (listener != null && !mEventListeners.contains(listener)) {
            mEventListeners.add(listener);
        }
    }

    public void removeEventListener(IEventListener listener) {
        mEventListeners.remove(listener);
    }

    /**
     * 设置接收消息客户端事件的监听者
     */
    public void registerRtmListener(RtmClientListener listener) {
        // Replaces any earlier listener, so only one receives RTM events; passing null stops
        // forwarding them.
        mRtmListener = listener;
    }

    /**
     * 退出消息系统
     */
    public void rtmLogout(ResultCallback<Void> callback) {
        if (mRtmClient != null) {
            mRtmClient.logout(callback);
        }
    }

    /**
     * 结束视频：停止预览并离开频道
     */
    public void closeVideo() {
        if (mRtcEngine != null) {
            mRtcEngine.stopPreview();
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * Five RTC callbacks are overridden here; each forwards to the registered listeners in
     * registration order.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onLocalUserRegistered(int uid, String userAccount) {
            for (IEventListener listener : mEventListeners) {
                listener.onLocalUserRegistered(uid, userAccount);
            }
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (IEventListener listener : mEventListeners) {
                listener.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // The uid is stored before listeners run, so they can read it through global() inside
            // onUserJoined; with several remote users the last to join wins, and onUserOffline
            // does not clear it.
            mGlobal.setRemoteUid(uid);
            for (IEventListener listener : mEventListeners) {
                listener.onUserJoined(uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (IEventListener listener : mEventListeners) {
                listener.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            for (IEventListener listener : mEventListeners) {
                listener.onConnectionStateChanged(state, reason);
            }
        }
    };

    /**
     * Each overridden RTM callback forwards to the current mRtmListener and drops the event when
     * none is set.
     */
    private final RtmClientListener mRtmClientListener = new RtmClientListener() {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            RtmClientListener listener = mRtmListener;
            if (listener != null) {
                listener.onConnectionStateChanged(state, reason);
            }
        }

        @Override
        public void onMessageReceived(RtmMessage message, String peerId) {
            RtmClientListener listener = mRtmListener;
            if (listener != null) {
                listener.onMessageReceived(message, peerId);
            }
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId) {
            RtmClientListener listener = mRtmListener;
            if (listener != null) {
                listener.onImageMessageReceivedFromPeer(message, peerId);
            }
        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId) {
            RtmClientListener listener = mRtmListener;
            if (listener != null) {
                listener.onFileMessageReceivedFromPeer(message, peerId);
            }
        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId) {
            RtmClientListener listener = mRtmListener;
            if (listener != null) {
                listener.onMediaUploadingProgress(progress, requestId);
            }
        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId) {
            RtmClientListener listener = mRtmListener;
            if (listener != null) {
                listener.onMediaDownloadingProgress(progress, requestId);
            }
        }

        @Override
        public void onTokenExpired() {
            RtmClientListener listener = mRtmListener;
            if (listener != null) {
                listener.onTokenExpired();
            }
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus) {
            RtmClientListener listener = mRtmListener;
            if (listener != null) {
                listener.onPeersOnlineStatusChanged(peersStatus);
            }
            // Online-status changes also go to every IEventListener, the only RTM event that does.
            for (IEventListener eventListener : mEventListeners) {
                eventListener.onPeersOnlineStatusChanged(peersStatus);
            }
        }
    };
}
