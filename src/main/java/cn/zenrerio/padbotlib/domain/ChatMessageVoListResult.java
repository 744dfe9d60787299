/*
 * Pairs the inherited message code with a list of chat messages that Gson fills from JSON key ml.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 即时消息列表的结果类
 */

public class ChatMessageVoListResult extends BaseResult {
    @SerializedName("ml")
    private List<ChatMessageVo> chatMessageVoList;//即时消息的列表

    public ChatMessageVoListResult(){

    }

    /**
     * Keeps the given list reference, not a copy, so later changes to that list show through the
     * getter.
     */
    public ChatMessageVoListResult(List<ChatMessageVo> chatMessageVoList, int messageCode){
        this.chatMessageVoList = chatMessageVoList;
        this.messageCode = messageCode;
    }

    /**
     * Leaves the list null, so callers must check getChatMessageVoList for null, not just for
     * emptiness.
     */
    public ChatMessageVoListResult(int messageCode){
        this.messageCode = messageCode;
    }



    public List<ChatMessageVo> getChatMessageVoList() {
        return chatMessageVoList;
    }

    public void setChatMessageVoList(List<ChatMessageVo> chatMessageVoList) {
        this.chatMessageVoList = chatMessageVoList;
    }
}
