/*
 * Payload that is only written: setters fill the user name, login id, registering app and app
 * type. With Gson these are written under the keys u, l, r and a. There are no getters, so this
 * code never reads it back.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * WebSync绑定时附带的客户端信息
 */
public class ClientVo {

    @SerializedName("u")
    private String username;//用户名
    @SerializedName("l")
    private String loginUuid;//登录标识
    @SerializedName("r")
    private String registerApp;//注册的应用
    @SerializedName("a")
    private String appType;//应用类型

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLoginUuid(String loginUuid) {
        this.loginUuid = loginUuid;
    }

    public void setRegisterApp(String registerApp) {
        this.registerApp = registerApp;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
