package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Result giving a maximum duration under JSON key "d". The field is 0 until set, and it is public,
 * so it can be changed without going through the setter.
 */
public class PublicRobotDuringResult extends BaseResult {

    @SerializedName("d")
    public int maxDuring;

    public PublicRobotDuringResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public int getMaxDuring() {
        return maxDuring;
    }

    public void setMaxDuring(int maxDuring) {
        this.maxDuring = maxDuring;
    }

}
