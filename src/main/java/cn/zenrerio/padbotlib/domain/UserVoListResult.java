/*
 * Wraps a list of UserVo with a BaseResult message code.
 */
package cn.zenrerio.padbotlib.domain;

import java.util.ArrayList;
import java.util.List;

public class UserVoListResult extends BaseResult {

    /**
     * Starts as an empty list, so the no-argument and code-only constructors give a non-null list;
     * the list constructor and the setter store whatever reference is passed, including null.
     */
    private List<UserVo> userVoList = new ArrayList<>();

    public UserVoListResult() {
    }

    public UserVoListResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public UserVoListResult(List<UserVo> userVoList, int messageCode) {
        this.userVoList = userVoList;
        this.messageCode = messageCode;
    }

    public List<UserVo> getUserVoList() {
        return userVoList;
    }

    public void setUserVoList(List<UserVo> userVoList) {
        this.userVoList = userVoList;
    }
}
