/*
 * Gson model of a pushed "open web page" message, with the title under "t" and the URL under "u".
 * It is read-only, so only deserialization fills it.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 推送的打开网页消息
 */
public class OpenUrlVo {

    @SerializedName("t")
    private String title;//标题
    @SerializedName("u")
    private String url;//网址

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
