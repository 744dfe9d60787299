/*
 * Represents one chat message. Gson fills the message id, sender, receiver, send time and content
 * from short keys. The database id, owner, latest and read flags and send state carry no
 * annotation and are set through the full constructor or the setters. The send time stays a raw
 * string and the send state a plain int.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 即时消息类
 */
public class ChatMessageVo {
    /**
     * dbId stays 0 until the full constructor or setDbId sets it; nothing in this class assigns
     * it.
     */
    private int dbId;//数据库id

    @SerializedName("u")
    private String muid;//消息的id
    @SerializedName("s")
    private String sender;//发送者用户名
    @SerializedName("r")
    private String receiver;//接收者用户名
    private String owner;//所属用户的用户名
    @SerializedName("t")
    private String sendTime;//发送时间
    @SerializedName("c")
    private String content;//发送内容
    /**
     * isRead also defaults to false when the no-argument constructor is used.
     */
    private boolean isLatest;//是否为最新一条消息（默认为false）
    private boolean isRead;//是否已读
    private int sendState;//发送状态

    public ChatMessageVo(){

    }
    /**
     * Takes all ten fields in declaration order. The adjacent String parameters mean a swap of
     * sender, receiver or owner still compiles.
     */
    public ChatMessageVo(int dbId, String muid, String sender, String receiver, String owner, String sendTime, String content, boolean isLatest, boolean isRead, int sendState) {
        this.dbId = dbId;
        this.muid = muid;
        this.sender = sender;
        this.receiver = receiver;
        this.owner = owner;
        this.sendTime = sendTime;
        this.content = content;
        this.isLatest = isLatest;
        this.isRead = isRead;
        this.sendState = sendState;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public String getMuid() {
        return muid;
    }

    public void setMuid(String muid) {
        this.muid = muid;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    /**
     * The boolean accessors use a getIs prefix, and the setters below name their parameters latest
     * and read.
     */
    public boolean getIsLatest() {
        return isLatest;
    }

    public void setIsLatest(boolean latest) {
        isLatest = latest;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(boolean read) {
        isRead = read;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
