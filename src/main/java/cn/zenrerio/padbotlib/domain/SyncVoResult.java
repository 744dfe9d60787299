/*
 * Sync result holding a validity flag under the key v and a CallingNotifyVo under the key c, plus
 * the inherited message code.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

public class SyncVoResult extends BaseResult {

    @SerializedName("v")
    private boolean isValid;
    @SerializedName("c")
    private CallingNotifyVo callingNotifyVo;

    /**
     * This is the only constructor; isValid starts false and callingNotifyVo starts null until
     * set.
     */
    public SyncVoResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public boolean getIsValid() {
        return isValid;
    }

    public void setIsValid(boolean isValid) {
        this.isValid = isValid;
    }

    public CallingNotifyVo getCallingNotifyVo() {
        return callingNotifyVo;
    }

    public void setCallingNotifyVo(CallingNotifyVo callingNotifyVo) {
        this.callingNotifyVo = callingNotifyVo;
    }
}
