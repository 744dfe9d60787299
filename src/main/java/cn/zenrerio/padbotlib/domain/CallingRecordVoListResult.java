/*
 * Pairs the inherited message code with a list of call records that Gson fills from JSON key cl.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 通话记录的集合结果类
 */

public class CallingRecordVoListResult extends BaseResult {
    @SerializedName("cl")
    private List<CallingRecordVo> callingRecordVoList;//通话记录的列表

    public CallingRecordVoListResult(){

    }

    /**
     * Sets only the code, so getCallingRecordVoList returns null rather than an empty list.
     */
    public CallingRecordVoListResult(int messageCode){
        this.messageCode = messageCode;
    }

    public List<CallingRecordVo> getCallingRecordVoList() {
        return callingRecordVoList;
    }

    public void setCallingRecordVoList(List<CallingRecordVo> callingRecordVoList) {
        this.callingRecordVoList = callingRecordVoList;
    }
}
