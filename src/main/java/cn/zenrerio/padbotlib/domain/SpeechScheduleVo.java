/*
 * Holds the date and time part of a speech answer as raw strings: a type, a time, a date read from
 * the key date, and text forms of the date and time.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

public class SpeechScheduleVo {

    /**
     * Nothing is parsed here; every value stays the string the JSON gave, so any date arithmetic
     * must happen in the code that reads these fields.
     */
    @SerializedName("dtype")
    private String dtype;
    @SerializedName("time")
    private String time;
    @SerializedName("date")
    private String scheduleDate;
    @SerializedName("datetext")
    private String datetext;
    @SerializedName("timertext")
    private String timertext;

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getDatetext() {
        return datetext;
    }

    public void setDatetext(String datetext) {
        this.datetext = datetext;
    }

    public String getTimertext() {
        return timertext;
    }

    public void setTimertext(String timertext) {
        this.timertext = timertext;
    }

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
