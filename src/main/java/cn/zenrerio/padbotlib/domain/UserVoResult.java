/*
 * Result of a user lookup: BaseResult's messageCode plus the user under "u".
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 查询用户信息的结果
 */
public class UserVoResult extends BaseResult {

    @SerializedName("u")
    private UserVo userVo;//用户信息

    public UserVoResult() {
    }

    /**
     * A result built here with only a code leaves userVo null, so callers have to check it.
     */
    public UserVoResult(int messageCode) {
        this.messageCode = messageCode;
    }

    public UserVo getUserVo() {
        return userVo;
    }
}
