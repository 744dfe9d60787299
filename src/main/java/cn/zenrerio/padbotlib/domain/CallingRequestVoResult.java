/*
 * Pairs the inherited message code with one CallingRequestVo; the constructors set the code alone
 * or both.
 */
package cn.zenrerio.padbotlib.domain;

/**
 * 发起通话请求的响应类
 */

public class CallingRequestVoResult extends BaseResult {
    /**
     * Unlike the other result classes here, this field has no SerializedName annotation and so no
     * short JSON key.
     */
    private CallingRequestVo callingRequestVo;//通话呼叫请求

    public CallingRequestVoResult(){

    }

    public CallingRequestVoResult(int messageCode){
        this.messageCode = messageCode;
    }

    public CallingRequestVoResult(CallingRequestVo callingRequestVo, int messageCode){
        this.callingRequestVo = callingRequestVo;
        this.messageCode = messageCode;
    }

    public CallingRequestVo getCallingRequestVo() {
        return callingRequestVo;
    }

    public void setCallingRequestVo(CallingRequestVo callingRequestVo) {
        this.callingRequestVo = callingRequestVo;
    }
}
