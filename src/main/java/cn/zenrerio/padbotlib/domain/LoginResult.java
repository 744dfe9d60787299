package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Login reply holding a session uuid, nickname and username under the Gson keys "l", "n" and "u",
 * plus the inherited messageCode. The code-only constructor leaves all three strings null.
 */
public class LoginResult extends BaseResult {

    @SerializedName("l")
    private String loginUuid;
    @SerializedName("n")
    private String nickname;
    @SerializedName("u")
    private String username;

    public LoginResult() {
    }

    public LoginResult(int messageCode) {
        this.messageCode = messageCode;
    }

    /**
     * The parameter order is uuid, username, then nickname. The fields are declared with nickname
     * before username, so positional calls are easy to swap.
     */
    public LoginResult(String loginUuid, String username, String nickname, int messageCode) {
        this.loginUuid = loginUuid;
        this.username = username;
        this.nickname = nickname;
        this.messageCode = messageCode;
    }

    public String getLoginUuid() {
        return loginUuid;
    }

    public void setLoginUuid(String loginUuid) {
        this.loginUuid = loginUuid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
