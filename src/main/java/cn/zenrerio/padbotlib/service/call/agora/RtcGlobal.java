/*
 * State of the current call, shared through RtcCallManager.global(). The local username and remote
 * uid have package-private setters, so only this package writes them: on account registration and
 * on a remote join. Callers set the channel and the remote username. remoteUid stays 0 until a
 * remote user joins.
 */
package cn.zenrerio.padbotlib.service.call.agora;

/**
 * 当前声网通话的全局信息：频道、本地和远端用户
 */
public class RtcGlobal {

    private String channelName;
    private String localUsername;
    private String remoteUsername;
    private int remoteUid;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getLocalUsername() {
        return localUsername;
    }

    void setLocalUsername(String localUsername) {
        this.localUsername = localUsername;
    }

    public void setRemoteUsername(String remoteUsername) {
        this.remoteUsername = remoteUsername;
    }

    public int getRemoteUid() {
        return remoteUid;
    }

    void setRemoteUid(int remoteUid) {
        this.remoteUid = remoteUid;
    }
}
