/*
 * Gson model holding only the server area under the key "z"; LastLoginInfo and WSUserAreaPush use
 * the same key.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 用户所在的服务器地区
 */
public class AreaVo {

    @SerializedName("z")
    private String area;//地区

    public String getArea() {
        return area;
    }
}
