/*
 * Result carrying a list of PhrasebookVo under JSON key "sl" alongside the inherited messageCode.
 * The code-only constructor leaves the list null, so callers should check the code or null before
 * iterating.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhrasebookVoListResult extends BaseResult {

    @SerializedName("sl")
    private List<PhrasebookVo> phrasebookVoList;

    public PhrasebookVoListResult() {
    }

    /**
     * Unlike its siblings, this constructor takes the message code first and the payload second.
     */
    public PhrasebookVoListResult(int messageCode, List<PhrasebookVo> phrasebookVoList) {
        this.messageCode = messageCode;
        this.phrasebookVoList = phrasebookVoList;
    }

    public PhrasebookVoListResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public List<PhrasebookVo> getPhrasebookVoList() {
        return phrasebookVoList;
    }

    public void setPhrasebookVoList(List<PhrasebookVo> phrasebookVoList) {
        this.phrasebookVoList = phrasebookVoList;
    }
}
