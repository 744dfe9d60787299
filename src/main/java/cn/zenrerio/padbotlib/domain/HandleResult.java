package cn.zenrerio.padbotlib.domain;

/**
 * Carries only the inherited messageCode, with no payload of its own.
 */
public class HandleResult extends BaseResult {

    public HandleResult() {
    }

    public HandleResult(int messageCode) {
        this.messageCode = messageCode;
    }
}
