package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Result carrying one PhrasebookVo under JSON key "ss". Both constructors require a messageCode,
 * and the code-only one leaves the phrasebook null.
 */
public class PhrasebookVoResult extends BaseResult {

    @SerializedName("ss")
    private PhrasebookVo phrasebookVo;

    public PhrasebookVoResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public PhrasebookVoResult(int messageCode, PhrasebookVo phrasebookVo) {
        this.messageCode = messageCode;
        this.phrasebookVo = phrasebookVo;
    }

    public PhrasebookVo getPhrasebookVo() {
        return phrasebookVo;
    }

    public void setPhrasebookVo(PhrasebookVo phrasebookVo) {
        this.phrasebookVo = phrasebookVo;
    }
}
