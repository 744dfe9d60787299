/*
 * Wraps one CallingNotifyVo, read from JSON key c, together with the inherited message code; the
 * constructors set the code alone or both.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 通话通知的结果类
 */

public class CallingNotifyVoResult extends BaseResult {
    @SerializedName("c")
    private CallingNotifyVo callingNotifyVo;//通话通知

    public CallingNotifyVoResult(){

    }

    /**
     * Leaves callingNotifyVo null, so callers that read a result holding only a code must check
     * for null before using the notification.
     */
    public CallingNotifyVoResult(int messageCode){
        this.messageCode = messageCode;
    }

    public CallingNotifyVoResult(CallingNotifyVo callingNotifyVo, int messageCode){
        this.callingNotifyVo = callingNotifyVo;
        this.messageCode = messageCode;
    }
    public CallingNotifyVo getCallingNotifyVo() {
        return callingNotifyVo;
    }

    public void setCallingNotifyVo(CallingNotifyVo callingNotifyVo) {
        this.callingNotifyVo = callingNotifyVo;
    }
}
