/*
 * Wraps one RobotVo with the message code inherited from BaseResult; the code-only and no-argument
 * constructors leave robotVo null, so callers should check it before use.
 */
package cn.zenrerio.padbotlib.domain;

public class RobotVoResult extends BaseResult{

    private RobotVo robotVo;

    public RobotVoResult() {
    }

    public RobotVoResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public RobotVoResult(RobotVo robotVo, int messageCode) {
        this.robotVo = robotVo;
        this.messageCode = messageCode;
    }

    public RobotVo getRobotVo() {
        return robotVo;
    }

    public void setRobotVo(RobotVo robotVo) {
        this.robotVo = robotVo;
    }
}
