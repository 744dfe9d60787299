/*
 * Pairs a ServerPasswordVo with a BaseResult message code. Every constructor needs a message code,
 * and the code-only one leaves serverPasswordVo null for callers to check.
 */
package cn.zenrerio.padbotlib.domain;

public class ServerPasswordVoResult extends BaseResult {

    private ServerPasswordVo serverPasswordVo;

    public ServerPasswordVoResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public ServerPasswordVoResult(ServerPasswordVo serverPasswordVo, int messageCode) {
        this.serverPasswordVo = serverPasswordVo;
        this.messageCode = messageCode;
    }

    public ServerPasswordVo getServerPasswordVo() {
        return serverPasswordVo;
    }

    public void setServerPasswordVo(ServerPasswordVo serverPasswordVo) {
        this.serverPasswordVo = serverPasswordVo;
    }
}
