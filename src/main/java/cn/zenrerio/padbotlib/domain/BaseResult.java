/*
 * Holds the integer message code that the result classes below inherit; Gson reads and writes it
 * under the JSON key mc.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 结果的基础类
 */

public class BaseResult {
    @SerializedName("mc")
    protected int messageCode;//消息码

    public int getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(int messageCode) {
        this.messageCode = messageCode;
    }
}
