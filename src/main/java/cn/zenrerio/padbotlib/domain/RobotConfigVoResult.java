/*
 * Wraps a RobotConfigVo under JSON key "c" with the inherited messageCode. The code-only
 * constructor leaves the config null.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

public class RobotConfigVoResult extends BaseResult {

    @SerializedName("c")
    private RobotConfigVo robotConfigVo;

    public RobotConfigVoResult() {
    }

    public RobotConfigVoResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public RobotConfigVoResult(RobotConfigVo robotConfigVo, int messageCode) {
        this.robotConfigVo = robotConfigVo;
        this.messageCode = messageCode;
    }

    public RobotConfigVo getRobotConfigVo() {
        return robotConfigVo;
    }

    public void setRobotConfigVo(RobotConfigVo robotConfigVo) {
        this.robotConfigVo = robotConfigVo;
    }
}
