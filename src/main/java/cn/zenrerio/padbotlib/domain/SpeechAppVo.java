/*
 * Top-level speech result that names a service and an action, holds the recognized text, a status
 * code and a message, and nests the SpeechAnswerVo under answer; three more strings carry speech
 * parameters, a compound action and a sensor type.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

public class SpeechAppVo {

    @SerializedName("service")
    private String serviceType;
    @SerializedName("action")
    private String action;
    /**
     * The JSON key text is stored as speechContext, and service is stored as serviceType.
     */
    @SerializedName("text")
    private String speechContext;
    /**
     * The code is kept as a String here, unlike the int messageCode in SpeechChatVo, so comparing
     * it with a numeric code needs a parse or a string compare.
     */
    @SerializedName("code")
    private String messageCode;
    @SerializedName("msg")
    private String messageStr;
    @SerializedName("answer")
    private SpeechAnswerVo speechAnswerVo;
    /**
     * These three fields keep their snake_case JSON names as Java names too, which is why their
     * accessors read getSpeech_param and similar.
     */
    @SerializedName("speech_param")
    private String speech_param;
    @SerializedName("compound_action")
    private String compound_action;
    @SerializedName("sensor_type")
    private String sensor_type;

    public String getSpeech_param() {
        return speech_param;
    }

    public void setSpeech_param(String speech_param) {
        this.speech_param = speech_param;
    }

    public String getCompound_action() {
        return compound_action;
    }

    public void setCompound_action(String compound_action) {
        this.compound_action = compound_action;
    }

    public String getSensor_type() {
        return sensor_type;
    }

    public void setSensor_type(String sensor_type) {
        this.sensor_type = sensor_type;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public void setMessageCode(String messageCode) {
        this.messageCode = messageCode;
    }

    public String getMessageStr() {
        return messageStr;
    }

    public void setMessageStr(String messageStr) {
        this.messageStr = messageStr;
    }

    public SpeechAnswerVo getSpeechAnswerVo() {
        return speechAnswerVo;
    }

    public void setSpeechAnswerVo(SpeechAnswerVo speechAnswerVo) {
        this.speechAnswerVo = speechAnswerVo;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSpeechContext() {
        return speechContext;
    }

    public void setSpeechContext(String speechContext) {
        this.speechContext = speechContext;
    }
}
