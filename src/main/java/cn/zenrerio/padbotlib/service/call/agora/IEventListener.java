package cn.zenrerio.padbotlib.service.call.agora;

import java.util.Map;

/**
 * 声网通话事件的监听
 */
public interface IEventListener {

    /**
     * 本地用户账号注册成功
     */
    void onLocalUserRegistered(int uid, String userAccount);

    /**
     * 加入频道成功
     */
    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    /**
     * 远端用户加入频道
     */
    void onUserJoined(int uid, int elapsed);

    /**
     * 远端用户离开频道
     */
    void onUserOffline(int uid, int reason);

    /**
     * 通话连接状态改变
     */
    void onConnectionStateChanged(int state, int reason);

    /**
     * 订阅的用户在线状态改变
     */
    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}
