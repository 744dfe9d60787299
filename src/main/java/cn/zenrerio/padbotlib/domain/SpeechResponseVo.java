/*
 * Gson wrapper whose only content is the app result, taken from the "app" key.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 语义服务返回的内容
 */
public class SpeechResponseVo {

    @SerializedName("app")
    private SpeechAppVo appVo;//应用结果

    public SpeechAppVo getAppVo() {
        return appVo;
    }
}
