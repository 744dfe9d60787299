/*
 * Gson model of a quick phrase: the id under "i" is read-only, and the content under "c" can be
 * replaced through setContent.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 快捷短语
 */
public class PhrasebookVo {

    @SerializedName("i")
    private String id;//短语id
    @SerializedName("c")
    private String content;//短语内容

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
