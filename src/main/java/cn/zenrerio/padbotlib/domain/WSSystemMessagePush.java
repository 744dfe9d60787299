/*
 * Push saying that a system message of some type concerns a user: the type is under "t" and the
 * user name under "u".
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 推送的系统消息
 */
public class WSSystemMessagePush {

    @SerializedName("t")
    private String messageType;//系统消息类型
    @SerializedName("u")
    private String target;//相关用户名

    public String getMessageType() {
        return messageType;
    }

    public String getTarget() {
        return target;
    }
}
