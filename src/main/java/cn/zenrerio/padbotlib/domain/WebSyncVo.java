/*
 * Envelope for a push message, used by both push channels. It carries an id, a receiver, a type
 * and alert text. The inner message stays a raw JSON string under "m", so it has to be parsed a
 * second time, based on messageType, before it can be read.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 推送消息（WebSync和个推共用）
 */
public class WebSyncVo {

    @SerializedName("i")
    private String id;//消息id
    @SerializedName("r")
    private String receiver;//接收者用户名
    @SerializedName("t")
    private String messageType;//消息类型
    /**
     * Still JSON text at this point; Gson does not parse it into objects here.
     */
    @SerializedName("m")
    private String message;//消息内容（JSON）
    @SerializedName("a")
    private String alert;//提示文字

    public String getId() {
        return id;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return message;
    }

    public String getAlert() {
        return alert;
    }
}
