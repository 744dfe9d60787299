/*
 * Holds eight doubles describing a robot's defaults: a version, minimum and maximum voltage, and
 * five infra readings (left-front, right-front, front, back, top). They are filled either by Gson
 * from short keys or from an Android Parcel through CREATOR. The Parcel path reads the doubles in
 * a fixed order, so it only decodes parcels written in that same order.
 */
package cn.zenrerio.padbotlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RobotDefaultInfo {

    @SerializedName("v")
    private double robotVersion;
    @SerializedName("minV")
    private double minVol;
    @SerializedName("maxV")
    private double maxVol;
    @SerializedName("l")
    private double leftFrontInfra;
    @SerializedName("r")
    private double rightFrontInfra;
    @SerializedName("f")
    private double frontInfra;
    @SerializedName("b")
    private double backInfra;
    @SerializedName("t")
    private double topInfra;

    /**
     * Needed explicitly, because declaring the Parcel constructor removes Java's implicit no-arg
     * constructor.
     */
    public RobotDefaultInfo() {
    }

    public double getRobotVersion() {
        return this.robotVersion;
    }

    public void setRobotVersion(double robotVersion) {
        this.robotVersion = robotVersion;
    }

    public double getMinVol() {
        return this.minVol;
    }

    public void setMinVol(double minVol) {
        this.minVol = minVol;
    }

    public double getMaxVol() {
        return this.maxVol;
    }

    public void setMaxVol(double maxVol) {
        this.maxVol = maxVol;
    }

    public double getLeftFrontInfra() {
        return this.leftFrontInfra;
    }

    public void setLeftFrontInfra(double leftFrontInfra) {
        this.leftFrontInfra = leftFrontInfra;
    }

    public double getRightFrontInfra() {
        return this.rightFrontInfra;
    }

    public void setRightFrontInfra(double rightFrontInfra) {
        this.rightFrontInfra = rightFrontInfra;
    }

    public double getFrontInfra() {
        return this.frontInfra;
    }

    public void setFrontInfra(double frontInfra) {
        this.frontInfra = frontInfra;
    }

    public double getBackInfra() {
        return this.backInfra;
    }

    public void setBackInfra(double backInfra) {
        this.backInfra = backInfra;
    }

    public double getTopInfra() {
        return this.topInfra;
    }

    public void setTopInfra(double topInfra) {
        this.topInfra = topInfra;
    }

    /**
     * createFromParcel hands the parcel to the Parcel constructor. newArray returns an array of
     * the requested size with every slot null.
     */
    public static final Parcelable.Creator<RobotDefaultInfo> CREATOR = new Parcelable.Creator<RobotDefaultInfo>() {
        public RobotDefaultInfo createFromParcel(Parcel source) {
            return new RobotDefaultInfo(source);  //使用这个parcel内容来创建一个新的VO实例
        }

        public RobotDefaultInfo[] newArray(int size) {
            return new RobotDefaultInfo[size];
        }
    };

    /**
     * Reads in the order version, minVol, maxVol, leftFront, rightFront, front, back, top.
     * Reordering any line shifts every later value, e.g. swapping the minVol and maxVol lines
     * turns a parcel of (1.0, 10.5, 12.6, …) into minVol 12.6 and maxVol 10.5.
     */
    public RobotDefaultInfo(Parcel source) {
        robotVersion = source.readDouble();
        minVol = source.readDouble();
        maxVol = source.readDouble();
        leftFrontInfra = source.readDouble();
        rightFrontInfra = source.readDouble();
        frontInfra = source.readDouble();
        backInfra = source.readDouble();
        topInfra = source.readDouble();
    }
}
