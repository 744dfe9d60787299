/*
 * Read-only weather result from the semantic service, filled by Gson from the key on each field.
 * Every value stays the string it was received as, temperatures included, so turning any of them
 * into numbers is up to the caller.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 语义服务返回的天气
 */
public class SpeechWeatherVo {

    @SerializedName("city")
    private String weatherCity;//城市
    @SerializedName("date")
    private String weatherDate;//日期
    @SerializedName("weather")
    private String weather;//天气
    @SerializedName("wind")
    private String wind;//风力
    @SerializedName("daytemp")
    private String daytemp;//白天温度
    @SerializedName("nighttemp")
    private String nighttemp;//夜间温度
    /**
     * The value is an image URL for the weather icon, not the image itself.
     */
    @SerializedName("logo")
    private String logoUrl;//天气图标地址

    public String getWeatherCity() {
        return weatherCity;
    }

    public String getWeatherDate() {
        return weatherDate;
    }

    public String getWeather() {
        return weather;
    }

    public String getWind() {
        return wind;
    }

    public String getDaytemp() {
        return daytemp;
    }

    public String getNighttemp() {
        return nighttemp;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
