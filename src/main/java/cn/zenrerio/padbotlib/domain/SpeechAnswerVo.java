/*
 * Holds the answer part of a speech reply: a type string under rtype plus one slot per kind of
 * content, such as text, a navigation link, a cookbook, date and time, location, a weather list,
 * song details and a combo list of actions. It extends SpeechChatVo, so it also carries the shared
 * message code, time and chat type.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpeechAnswerVo extends SpeechChatVo {

    /**
     * Type tag read from rtype; the content slots below are separate fields, and any slot absent
     * from the input JSON stays null after deserialization, so readers should null-check the one
     * they use.
     */
    @SerializedName("rtype")
    private String contextType;
    /**
     * The JSON key navigation is stored as mapUrl, and content is stored as textContent.
     */
    @SerializedName("navigation")
    private String mapUrl;
    @SerializedName("cookbook")
    private SpeechCookbookVo speechCookbookVo;
    @SerializedName("content")
    private String textContent;
    @SerializedName("datetime")
    private SpeechScheduleVo speechScheduleVo;
    @SerializedName("location")
    private SpeechLocationVo speechLocationVo;
    /**
     * weather and combo arrive as JSON arrays and map to lists of SpeechWeatherVo and ActionVo.
     */
    @SerializedName("weather")
    private List<SpeechWeatherVo> speechWeatherVoArray;
    @SerializedName("songdetail")
    private SpeechMusicVo speechMusicVo;
    @SerializedName("combo")
    private List<ActionVo> actionVoArray;

    public String getContextType() {
        return contextType;
    }

    public void setContextType(String contextType) {
        this.contextType = contextType;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public SpeechCookbookVo getSpeechCookbookVo() {
        return speechCookbookVo;
    }

    public void setSpeechCookbookVo(SpeechCookbookVo speechCookbookVo) {
        this.speechCookbookVo = speechCookbookVo;
    }

    public SpeechScheduleVo getSpeechScheduleVo() {
        return speechScheduleVo;
    }

    public void setSpeechScheduleVo(SpeechScheduleVo speechScheduleVo) {
        this.speechScheduleVo = speechScheduleVo;
    }

    public SpeechLocationVo getSpeechLocationVo() {
        return speechLocationVo;
    }

    public void setSpeechLocationVo(SpeechLocationVo speechLocationVo) {
        this.speechLocationVo = speechLocationVo;
    }

    public List<SpeechWeatherVo> getSpeechWeatherVoArray() {
        return speechWeatherVoArray;
    }

    public void setSpeechWeatherVoArray(List<SpeechWeatherVo> speechWeatherVoArray) {
        this.speechWeatherVoArray = speechWeatherVoArray;
    }

    public SpeechMusicVo getSpeechMusicVo() {
        return speechMusicVo;
    }

    public void setSpeechMusicVo(SpeechMusicVo speechMusicVo) {
        this.speechMusicVo = speechMusicVo;
    }

    public List<ActionVo> getActionVoArray() {
        return actionVoArray;
    }

    public void setActionVoArray(List<ActionVo> actionVoArray) {
        this.actionVoArray = actionVoArray;
    }
}
