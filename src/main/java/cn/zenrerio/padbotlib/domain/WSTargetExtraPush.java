/*
 * Push naming a user under "u" together with one boolean under "b". If "b" is missing, the value
 * is false.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 推送的与某用户相关、带一个开关值的消息
 */
public class WSTargetExtraPush {

    @SerializedName("u")
    private String username;//相关用户名
    @SerializedName("b")
    private boolean booleanValue;//开关值

    public String getUsername() {
        return username;
    }

    public boolean getBooleanValue() {
        return booleanValue;
    }
}
