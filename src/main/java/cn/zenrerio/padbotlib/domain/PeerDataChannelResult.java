/*
 * Holds one message for the call data channel. Unlike the other models it has no SerializedName,
 * so Gson would use the field names messageType and messageValue as its JSON keys.
 */
package cn.zenrerio.padbotlib.domain;

/**
 * 通话数据通道中传递的消息：类型和内容
 */
public class PeerDataChannelResult {

    private String messageType;//消息类型
    private String messageValue;//消息内容

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageValue() {
        return messageValue;
    }

    public void setMessageValue(String messageValue) {
        this.messageValue = messageValue;
    }
}
