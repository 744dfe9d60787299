/*
 * Represents a speech answer as two JSON parts, responseHeader and response, mapped onto the
 * header and body objects, while inheriting the message code, creation time and chat type from
 * SpeechChatVo.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

public class SpeechAnswerResult extends SpeechChatVo{

    @SerializedName("responseHeader")
    private SpeechResponseHeaderVo speechResponseHeaderVo;
    @SerializedName("response")
    private SpeechResponseVo speechResponseVo;

    /**
     * The no-argument constructor lets deserialization build the object and fill both parts
     * afterwards; a part missing from the input stays null.
     */
    public SpeechAnswerResult() {
    }

    public SpeechAnswerResult(SpeechResponseHeaderVo speechResponseHeaderVo, SpeechResponseVo speechResponseVo) {
        this.speechResponseHeaderVo = speechResponseHeaderVo;
        this.speechResponseVo = speechResponseVo;
    }

    public SpeechResponseHeaderVo getSpeechResponseHeaderVo() {
        return speechResponseHeaderVo;
    }

    public void setSpeechResponseHeaderVo(SpeechResponseHeaderVo speechResponseHeaderVo) {
        this.speechResponseHeaderVo = speechResponseHeaderVo;
    }

    public SpeechResponseVo getSpeechResponseVo() {
        return speechResponseVo;
    }

    public void setSpeechResponseVo(SpeechResponseVo speechResponseVo) {
        this.speechResponseVo = speechResponseVo;
    }
}
