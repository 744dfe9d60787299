/*
 * Push payload that wraps the call notification under the key "c"; it has only a getter.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 推送的通话请求
 */
public class WSCallingRequestPush {

    @SerializedName("c")
    private CallingNotifyVo callingNotifyVo;//通话通知

    public CallingNotifyVo getCallingNotifyVo() {
        return callingNotifyVo;
    }
}
