/*
 * Carries extra details about a call session: the call identifier plus the remote side's username,
 * nickname, avatar address, Easemob ID and inviter name. It is a plain holder with no checks and
 * no short JSON keys of its own.
 */
package cn.zenrerio.padbotlib.domain;

/**
 * 会话的补充消息
 */
public class CallSessionExtraMessageVo {

    private String callingId;//通话的标识
    private String remoteUsername;//远端用户名
    private String remoteNickname;//远端昵称
    private String remoteHeadPortraitUrl;//远端头像的地址
    private String easemobUsername;//远端的环信ID
    private String inviteName;//邀请人的名称

    /**
     * Arguments are stored in the order given with no checks, so a null or empty argument is kept
     * as is, and swapping two of the six String arguments still compiles.
     */
    public CallSessionExtraMessageVo(String callingId, String remoteUsername, String remoteNickname, String remoteHeadPortraitUrl, String easemobUsername, String inviteName) {
        this.callingId = callingId;
        this.remoteUsername = remoteUsername;
        this.remoteNickname = remoteNickname;
        this.remoteHeadPortraitUrl = remoteHeadPortraitUrl;
        this.easemobUsername = easemobUsername;
        this.inviteName = inviteName;
    }

    public String getRemoteUsername() {
        return remoteUsername;
    }

    public void setRemoteUsername(String remoteUsername) {
        this.remoteUsername = remoteUsername;
    }

    public String getRemoteNickname() {
        return remoteNickname;
    }

    public void setRemoteNickname(String remoteNickname) {
        this.remoteNickname = remoteNickname;
    }

    public String getRemoteHeadPortraitUrl() {
        return remoteHeadPortraitUrl;
    }

    public void setRemoteHeadPortraitUrl(String remoteHeadPortraitUrl) {
        this.remoteHeadPortraitUrl = remoteHeadPortraitUrl;
    }

    /**
     * Reads the easemobUsername field; the getter name has a Remote prefix while the setter below
     * does not, so search for both names when renaming.
     */
    public String getRemoteEasemobUsername() {
        return easemobUsername;
    }

    public void setEasemobUsername(String easemobUsername) {
        this.easemobUsername = easemobUsername;
    }

    public String getInviteName() {
        return inviteName;
    }

    public void setInviteName(String inviteName) {
        this.inviteName = inviteName;
    }

    public String getCallingId() {
        return callingId;
    }

    public void setCallingId(String callingId) {
        this.callingId = callingId;
    }
}
