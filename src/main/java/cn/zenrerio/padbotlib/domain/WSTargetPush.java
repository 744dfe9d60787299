/*
 * Push whose only content is a user name under the key "u".
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 推送的与某用户相关的消息
 */
public class WSTargetPush {

    @SerializedName("u")
    private String username;//相关用户名

    public String getUsername() {
        return username;
    }
}
