/*
 * Wraps a RobotDefaultInfo under JSON key "rdi" with the inherited messageCode. The code-only
 * constructor leaves the info null, so callers should check the code before reading the infra
 * values.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

public class RobotDefaultInfoResult extends BaseResult {

    @SerializedName("rdi")
    private RobotDefaultInfo robotDefaultInfo;

    public RobotDefaultInfoResult() {
    }

    public RobotDefaultInfoResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public RobotDefaultInfoResult(RobotDefaultInfo robotDefaultInfo, int messageCode) {
        this.robotDefaultInfo = robotDefaultInfo;
        this.messageCode = messageCode;
    }

    public RobotDefaultInfo getRobotDefaultInfo() {
        return robotDefaultInfo;
    }

    public void setRobotDefaultInfo(RobotDefaultInfo robotDefaultInfo) {
        this.robotDefaultInfo = robotDefaultInfo;
    }
}
