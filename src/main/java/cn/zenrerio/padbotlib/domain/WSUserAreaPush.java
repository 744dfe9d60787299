/*
 * Push reporting a user's server area: the name is under "u" and the area under "z", the same area
 * key AreaVo uses.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 推送的用户地区变化
 */
public class WSUserAreaPush {

    @SerializedName("u")
    private String username;//用户名
    @SerializedName("z")
    private String area;//地区

    public String getUsername() {
        return username;
    }

    public String getArea() {
        return area;
    }
}
