/*
 * Holds one past call: the request id, both parties' usernames and nicknames, and the start and
 * end times, each filled by Gson from a short JSON key. The times stay as strings exactly as
 * received; nothing here parses them or checks their order.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 通话记录
 */
public class CallingRecordVo {

    //请求的标识
    @SerializedName("ci")
    private String callingReqId;

    //发起者用户名
    @SerializedName("i")
    private String initiator;
    //发起者昵称
    @SerializedName("in")
    private String initiatorNickname;

    //接收者用户名
    @SerializedName("r")
    private String receiver;
    //接收者昵称
    @SerializedName("rn")
    private String receiverNickname;

    //开始时间
    @SerializedName("b")
    private String initiateTime;
    //结束时间
    @SerializedName("e")
    private String endTime;

    /**
     * Here the request id comes from key ci, while CallingNotifyVo reads its request id from key
     * c, so the two JSON formats differ.
     */
    public String getCallingReqId() {
        return callingReqId;
    }

    public void setCallingReqId(String callingReqId) {
        this.callingReqId = callingReqId;
    }

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public String getInitiatorNickname() {
        return initiatorNickname;
    }

    public void setInitiatorNickname(String initiatorNickname) {
        this.initiatorNickname = initiatorNickname;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverNickname() {
        return receiverNickname;
    }

    public void setReceiverNickname(String receiverNickname) {
        this.receiverNickname = receiverNickname;
    }

    public String getInitiateTime() {
        return initiateTime;
    }

    public void setInitiateTime(String initiateTime) {
        this.initiateTime = initiateTime;
    }

    /**
     * Returns null when the record had no e key; nothing here checks that the end time follows the
     * start time.
     */
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
