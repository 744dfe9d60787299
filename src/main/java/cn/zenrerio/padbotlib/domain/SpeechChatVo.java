/*
 * Abstract base for the speech chat types, giving each subclass a message code, a creation time
 * string and a chat type string. It cannot be created directly, only through subclasses such as
 * SpeechAskVo, SpeechAnswerVo and SpeechAnswerResult.
 */
package cn.zenrerio.padbotlib.domain;

public abstract class SpeechChatVo {

    private int messageCode;//消息状态码
    private String createTimer;//创建时间
    private String speechChatType;//发言类型

    public int getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }

    public String getCreateTimer() {
        return createTimer;
    }

    public void setCreateTimer(String createTimer) {
        this.createTimer = createTimer;
    }

    public String getSpeechChatType() {
        return speechChatType;
    }

    public void setSpeechChatType(String speechChatType) {
        this.speechChatType = speechChatType;
    }
}
