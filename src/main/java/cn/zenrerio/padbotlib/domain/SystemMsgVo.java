/*
 * A system message stored locally and partly received as JSON. messageId, target, title, content,
 * addContent, bizType and initiateTime have short JSON keys. dbId, owner, isRead and isHandle have
 * none and are set through the constructors. The nine-argument constructor for locally created
 * messages stamps the current time and passes dbId 0 to the full constructor. After construction
 * only content and isHandle can be changed.
 */
package cn.zenrerio.padbotlib.domain;

import cn.zenrerio.padbotlib.util.DateUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 系统消息类
 */
public class SystemMsgVo {
    /**
     * The local-message constructor sets this to 0.
     */
    private int dbId;//数据库id

    @SerializedName("u")
    private String messageId;//消息的id
    private String owner;//所属用户的用户名
    @SerializedName("t")
    private String target;//相关用户的用户名
    @SerializedName("ti")
    private String title;//标题
    @SerializedName("c")
    private String content;//内容
    @SerializedName("a")
    private String addContent;//附加内容（如网址）
    @SerializedName("b")
    private String bizType;//业务类型：1好友申请，2同意申请，3拒绝申请，5打开网页
    @SerializedName("it")
    private String initiateTime;//发起时间（yyyy-MM-dd HH:mm:ss）
    private boolean isRead;//是否已读
    private boolean isHandle;//是否已处理

    /**
     * The no-argument constructor used by deserialization: dbId starts at 0 and both flags start
     * as false.
     */
    public SystemMsgVo() {

    }

    /**
     * 本地产生的系统消息，发起时间为当前时间
     */
    public SystemMsgVo(String messageId, String owner, String target, String title, String content,
                       String addContent, String bizType, boolean isRead, boolean isHandle) {
        // DateUtils.convert turns the current date into the time string stored in initiateTime.
        this(0, messageId, owner, target, title, content, addContent, bizType,
                DateUtils.convert(new Date()), isRead, isHandle);
    }

    public SystemMsgVo(int dbId, String messageId, String owner, String target, String title, String content,
                       String addContent, String bizType, String initiateTime, boolean isRead, boolean isHandle) {
        this.dbId = dbId;
        this.messageId = messageId;
        this.owner = owner;
        this.target = target;
        this.title = title;
        this.content = content;
        this.addContent = addContent;
        this.bizType = bizType;
        this.initiateTime = initiateTime;
        this.isRead = isRead;
        this.isHandle = isHandle;
    }

    public int getDbId() {
        return dbId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getOwner() {
        return owner;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddContent() {
        return addContent;
    }

    public String getBizType() {
        return bizType;
    }

    public String getInitiateTime() {
        return initiateTime;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public boolean getIsHandle() {
        return isHandle;
    }

    /**
     * The only flag that can change after construction; isRead has no setter.
     */
    public void setIsHandle(boolean handle) {
        isHandle = handle;
    }
}
