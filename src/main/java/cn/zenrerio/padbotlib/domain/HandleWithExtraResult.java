/*
 * Adds one optional string, sent under JSON key "e", to the inherited messageCode. The code-only
 * constructor leaves the extra null, so callers must handle a null extra.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

public class HandleWithExtraResult extends BaseResult {

    @SerializedName("e")
    private String extra;

    public HandleWithExtraResult() {
    }

    public HandleWithExtraResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public HandleWithExtraResult(String extra, int messageCode) {
        this.extra = extra;
        this.messageCode = messageCode;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
