/*
 * Header of a speech response with an int status and an int query time read from the JSON key
 * QTime.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

public class SpeechResponseHeaderVo {

    private int status;
    @SerializedName("QTime")
    private int qTime;

    public int getqTime() {
        return qTime;
    }

    public void setqTime(int qTime) {
        this.qTime = qTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
