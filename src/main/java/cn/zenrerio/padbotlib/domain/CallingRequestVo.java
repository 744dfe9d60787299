/*
 * Holds a call request's id, the receiver's app version and an RTC token, which Gson maps to the
 * keys ci, rav and rct.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 通话请求的类
 */

public class CallingRequestVo {
    @SerializedName("ci")
    private String callingReqId;//请求的标识
    /**
     * As a primitive int, a missing rav key leaves 0 rather than null, unlike the Integer versions
     * in CallingNotifyVo.
     */
    @SerializedName("rav")
    private int receiverAppVersion;//接收者版本号
    @SerializedName("rct")
    private String rtcToken;//RTC token

    /**
     * Only the id is set; receiverAppVersion stays 0 and rtcToken stays null until their setters
     * run.
     */
    public CallingRequestVo(String callingReqId){
        this.callingReqId = callingReqId;
    }

    public String getCallingReqId() {
        return callingReqId;
    }

    public void setCallingReqId(String callingReqId) {
        this.callingReqId = callingReqId;
    }

    public int getReceiverAppVersion() {
        return receiverAppVersion;
    }

    public void setReceiverAppVersion(int receiverAppVersion) {
        this.receiverAppVersion = receiverAppVersion;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public void setRtcToken(String rtcToken) {
        this.rtcToken = rtcToken;
    }
}
