/*
 * Per-robot settings sent as JSON with short Gson keys: an int speed type, an int USB charging
 * type, two boolean switches, the robot name and a username. Values are stored exactly as
 * received, with no validation.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 机器人设置信息
 */
public class RobotConfigVo {
    /**
     * The serialized keys are one or two letters, and "n" (robot name) and "un" (username) differ
     * by a single letter. Changing any key breaks matching with JSON already produced under the
     * old one.
     */
    @SerializedName("s")
    private int robotSpeedType;
    @SerializedName("u")
    private int usbChargingType;
    @SerializedName("i")
    private boolean autoInfra;
    @SerializedName("c")
    private boolean roboticCharge;
    @SerializedName("n")
    private String robotName;
    /**
     * Uses key "un" because "u" is already taken by usbChargingType.
     */
    @SerializedName("un")
    private String username;

    public int getRobotSpeedType() {
        return this.robotSpeedType;
    }

    public void setRobotSpeedType(int robotSpeedType) {
        this.robotSpeedType = robotSpeedType;
    }

    public int getUsbChargingType() {
        return this.usbChargingType;
    }

    public void setUsbChargingType(int usbChargingType) {
        this.usbChargingType = usbChargingType;
    }

    public boolean getAutoInfra() {
        return this.autoInfra;
    }

    public void setAutoInfra(boolean autoInfra) {
        this.autoInfra = autoInfra;
    }

    public boolean getRoboticCharge() {
        return this.roboticCharge;
    }

    public void setRoboticCharge(boolean roboticCharge) {
        this.roboticCharge = roboticCharge;
    }

    public String getRobotName() {
        return this.robotName;
    }

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
