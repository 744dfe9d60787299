/*
 * Gson-mapped record of the last login, saved locally. Each field is stored under a short JSON
 * key. Renaming a Java field is therefore harmless, but changing a key means previously saved data
 * no longer fills that field. Every field has a setter, but the two platform fields have no
 * getter.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 最后一次登录的用户信息，保存在本地（密码以Base64形式保存）
 */
public class LastLoginInfo {

    @SerializedName("u")
    private String username;//用户名
    /**
     * The class does no encoding of its own, so callers must Base64-encode before setPassword and
     * decode after getPassword.
     */
    @SerializedName("p")
    private String password;//密码
    @SerializedName("l")
    private String loginUuid;//登录标识
    /**
     * This is a free-form string; the meaning of its values is up to the callers.
     */
    @SerializedName("s")
    private String loginState;//登录状态
    @SerializedName("n")
    private String nickname;//昵称
    @SerializedName("e")
    private String email;//邮箱
    @SerializedName("c")
    private String countryCode;//国家代码
    @SerializedName("r")
    private String province;//省份
    @SerializedName("m")
    private String photoMd5;//头像MD5
    /**
     * Uses the same "z" key as AreaVo and WSUserAreaPush.
     */
    @SerializedName("z")
    private String area;//服务器地区
    /**
     * This field and platformUserId can only be set; nothing here reads them back.
     */
    @SerializedName("tp")
    private String platform;//第三方平台
    @SerializedName("pu")
    private String platformUserId;//第三方平台用户id

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginUuid() {
        return loginUuid;
    }

    public void setLoginUuid(String loginUuid) {
        this.loginUuid = loginUuid;
    }

    public String getLoginState() {
        return loginState;
    }

    public void setLoginState(String loginState) {
        this.loginState = loginState;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPhotoMd5() {
        return photoMd5;
    }

    public void setPhotoMd5(String photoMd5) {
        this.photoMd5 = photoMd5;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }
}
