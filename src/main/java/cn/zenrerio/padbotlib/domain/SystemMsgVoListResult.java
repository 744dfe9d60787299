/*
 * Wraps a list of SystemMsgVo with a BaseResult message code.
 */
package cn.zenrerio.padbotlib.domain;

import java.util.List;

public class SystemMsgVoListResult extends BaseResult {

    private List<SystemMsgVo> systemMsgVoList;

    /**
     * Both this constructor and the code-only one leave systemMsgVoList null, unlike
     * UserVoListResult, which starts with an empty list.
     */
    public SystemMsgVoListResult() {
    }

    public SystemMsgVoListResult(List<SystemMsgVo> systemMsgVoList, int messageCode) {
        this.systemMsgVoList = systemMsgVoList;
        this.messageCode = messageCode;
    }

    public SystemMsgVoListResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public List<SystemMsgVo> getSystemMsgVoList() {
        return systemMsgVoList;
    }

    public void setSystemMsgVoList(List<SystemMsgVo> systemMsgVoList) {
        this.systemMsgVoList = systemMsgVoList;
    }
}
