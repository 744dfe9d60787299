/*
 * Describes one call notification: who calls whom, their nicknames, app and robot versions, device
 * types, robot connection states, room, server area, calling tool and one-way flag. Gson fills
 * each field from a short JSON key, while Parcelable lets the same object pass between Android
 * components. writeToParcel and the Parcel constructor must handle the fields in the same order.
 * Instances sort by call request id with case ignored.
 */
package cn.zenrerio.padbotlib.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

/**
 * 通话通知类
 */
public class CallingNotifyVo implements Parcelable,Comparable<CallingNotifyVo>{

    /**
     * Android uses this creator to rebuild instances through the Parcel constructor and to make
     * typed arrays of the requested size.
     */
    public static final Parcelable.Creator<CallingNotifyVo> CREATOR = new Parcelable.Creator<CallingNotifyVo>() {

        @Override
        public CallingNotifyVo createFromParcel(Parcel in) {
            return new CallingNotifyVo(in);
        }

        @Override
        public CallingNotifyVo[] newArray(int size) {
            return new CallingNotifyVo[size];
        }

    };

    ///////////////////////////////////////////////////////////////////////
    //                用户对象（发起者、被叫方的信息）

    //发起者的用户名
    @SerializedName("i")
    private String initiator;
    //发起者的昵称（有可能为空）
    @SerializedName("in")
    private String initiatorNickname;

    //被叫方的用户名
    @SerializedName("r")
    private String receiver;
    //被叫方的昵称（有可能为空）
    @SerializedName("rn")
    private String receiverNickname;

    //通话的房间ID
    @SerializedName("cri")
    private String callingRoomId;

    //发起者的版本号
    @SerializedName("iav")
    private Integer initiatorAppVersion;
    //接收者的版本号
    @SerializedName("rav")
    private Integer receiverAppVersion;

    //发起者机器人的版本号
    @SerializedName("irv")
    private Integer initiatorRobotVersion;
    //接收者机器人的版本号
    @SerializedName("rrv")
    private Integer receiverRobotVersion;

    //通话请求的标识
    @SerializedName("c")
    private String callingReqId;

    //呼叫状态
    @SerializedName("s")
    private String callingState;

    //网络状况
    @SerializedName("n")
    private String networkState;

    //发起者设备类型
    @SerializedName("idt")
    private String initiatorDeviceType;

    //接收者设备类型
    @SerializedName("rdt")
    private String receiverDeviceType;

    //发起者机器人的连接状况
    @SerializedName("irc")
    private String initiatorRobotConnect;

    //接收者机器人的连接状况
    @SerializedName("rrc")
    private String receiverRobotConnect;

    /**
     * If the io key is missing from the JSON, isOneWay keeps its default of false, while the two
     * String fields stay null.
     */
    @SerializedName("sa")
    private String serverArea;

    /**
     * Gson matches on the annotation value, not the Java name, so renaming a field keeps the wire
     * format but changing a key such as co breaks it.
     */
    @SerializedName("co")
    private String callingTool;

    @SerializedName("io")
    private boolean isOneWay;

    /**
     * Builds an empty notification; every String and Integer field starts null and isOneWay starts
     * false until setters or Gson fill them.
     */
    public CallingNotifyVo(){
    }

    public String getCallingReqId() {
        return callingReqId;
    }

    public void setCallingReqId(String callingReqId) {
        this.callingReqId = callingReqId;
    }

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

    public String getInitiatorNickname() {
        return initiatorNickname;
    }

    public void setInitiatorNickname(String initiatorNickname) {
        this.initiatorNickname = initiatorNickname;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getReceiverNickname() {
        return receiverNickname;
    }

    public void setReceiverNickname(String receiverNickname) {
        this.receiverNickname = receiverNickname;
    }

    public String getCallingState() {
        return callingState;
    }

    public void setCallingState(String callingState) {
        this.callingState = callingState;
    }

    public String getNetworkState() {
        return networkState;
    }

    public void setNetworkState(String networkState) {
        this.networkState = networkState;
    }

    public String getInitiatorDeviceType() {
        return initiatorDeviceType;
    }

    public void setInitiatorDeviceType(String initiatorDeviceType) {
        this.initiatorDeviceType = initiatorDeviceType;
    }

    public String getReceiverDeviceType() {
        return receiverDeviceType;
    }

    public void setReceiverDeviceType(String receiverDeviceType) {
        this.receiverDeviceType = receiverDeviceType;
    }

    public String getCallingRoomId() {
        return callingRoomId;
    }

    public void setCallingRoomId(String callingRoomId) {
        this.callingRoomId = callingRoomId;
    }

    public String getInitiatorRobotConnect() {
        return initiatorRobotConnect;
    }

    public void setInitiatorRobotConnect(String initiatorRobotConnect) {
        this.initiatorRobotConnect = initiatorRobotConnect;
    }

    public String getReceiverRobotConnect() {
        return receiverRobotConnect;
    }

    public void setReceiverRobotConnect(String receiverRobotConnect) {
        this.receiverRobotConnect = receiverRobotConnect;
    }

    public String getCallingTool() {
        return callingTool;
    }

    public void setCallingTool(String callingTool) {
        this.callingTool = callingTool;
    }

    /**
     * The four version getters may return null for an object read from JSON without that key;
     * after writeToParcel or unparcelling they return 0 instead.
     */
    public Integer getInitiatorAppVersion() {
        return initiatorAppVersion;
    }

    public void setInitiatorAppVersion(Integer initiatorAppVersion) {
        this.initiatorAppVersion = initiatorAppVersion;
    }

    public Integer getReceiverAppVersion() {
        return receiverAppVersion;
    }

    public void setReceiverAppVersion(Integer receiverAppVersion) {
        this.receiverAppVersion = receiverAppVersion;
    }


    public Integer getInitiatorRobotVersion() {
        return initiatorRobotVersion;
    }

    public void setInitiatorRobotVersion(Integer initiatorRobotVersion) {
        this.initiatorRobotVersion = initiatorRobotVersion;
    }

    public Integer getReceiverRobotVersion() {
        return receiverRobotVersion;
    }

    public void setReceiverRobotVersion(Integer receiverRobotVersion) {
        this.receiverRobotVersion = receiverRobotVersion;
    }

    public String getServerArea() {
        return serverArea;
    }

    public void setServerArea(String serverArea) {
        this.serverArea = serverArea;
    }

    public boolean getIsOneWay() {
        return isOneWay;
    }

    public void setIsOneWay(boolean isOneWay) {
        this.isOneWay = isOneWay;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: fourteen strings, then four
     * ints, then one byte. Reading in any other order would put values into the wrong fields.
     */
    public CallingNotifyVo(Parcel in) {
        this.callingReqId = in.readString();
        this.initiator = in.readString();
        this.initiatorNickname = in.readString();
        this.receiver = in.readString();
        this.receiverNickname = in.readString();
        this.callingState = in.readString();
        this.networkState = in.readString();
        this.initiatorDeviceType = in.readString();
        this.receiverDeviceType = in.readString();
        this.callingRoomId = in.readString();
        this.initiatorRobotConnect = in.readString();
        this.receiverRobotConnect = in.readString();
        this.serverArea = in.readString();
        this.callingTool = in.readString();
        // readInt always yields a number, so these four Integer fields are never null after this
        // constructor; a version that was null when written arrives as 0.
        this.initiatorAppVersion = in.readInt();
        this.receiverAppVersion = in.readInt();
        this.initiatorRobotVersion = in.readInt();
        this.receiverRobotVersion = in.readInt();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        this.isOneWay = in.readByte() == 0?false:true;
        // These toString calls cannot throw, because both Integers were just set from readInt.
        Log.i("CallingNotify", "initiatorRobotVersion is : " + initiatorRobotVersion.toString() + ", receiverRobotVersion is : " + receiverRobotVersion.toString());
    }

    /**
     * Returns 0 because the parcel holds no file descriptors, only strings, ints and one byte.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor. A new field must go at the
        // same position in both places.
        dest.writeString(callingReqId);
        dest.writeString(initiator);
        dest.writeString(initiatorNickname);
        dest.writeString(receiver);
        dest.writeString(receiverNickname);
        dest.writeString(callingState);
        dest.writeString(networkState);
        dest.writeString(initiatorDeviceType);
        dest.writeString(receiverDeviceType);
        dest.writeString(callingRoomId);
        dest.writeString(initiatorRobotConnect);
        dest.writeString(receiverRobotConnect);
        dest.writeString(serverArea);
        dest.writeString(callingTool);
        // writeInt takes an int, so a null Integer would throw when unboxed. Each null version is
        // first replaced with 0, and that replacement is stored in the field, so after writing,
        // the getters return 0 instead of null.
        if(initiatorAppVersion == null) initiatorAppVersion = 0;
        dest.writeInt(initiatorAppVersion);
        if(receiverAppVersion == null) receiverAppVersion = 0;
        dest.writeInt(receiverAppVersion);
        if(initiatorRobotVersion == null) initiatorRobotVersion = 0;
        dest.writeInt(initiatorRobotVersion);
        if(receiverRobotVersion == null) receiverRobotVersion = 0;
        dest.writeInt(receiverRobotVersion);
        // The boolean travels as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (isOneWay?1:0));
    }

    /**
     * Orders notifications by callingReqId with case ignored, so "ab12" and "AB12" compare as 0
     * and sort together. A null id on either side throws NullPointerException, and no other field
     * affects the order.
     */
    @Override
    public int compareTo(CallingNotifyVo another) {
        return getCallingReqId().compareToIgnoreCase(another.getCallingReqId());
    }

    /**
     * Builds a debug text in which strings are wrapped in single quotes while numbers and the
     * boolean are not. Its field order differs from the parcel order and has no effect on it.
     */
    @Override
    public String toString() {
        return "CallingNotifyVo{" +
                "callingReqId='" + callingReqId + '\'' +
                ", initiator='" + initiator + '\'' +
                ", initiatorNickname='" + initiatorNickname + '\'' +
                ", receiver='" + receiver + '\'' +
                ", receiverNickname='" + receiverNickname + '\'' +
                ", callingState='" + callingState + '\'' +
                ", networkState='" + networkState + '\'' +
                ", initiatorDeviceType='" + initiatorDeviceType + '\'' +
                ", receiverDeviceType='" + receiverDeviceType + '\'' +
                ", callingRoomId='" + callingRoomId + '\'' +
                ", initiatorRobotConnect='" + initiatorRobotConnect + '\'' +
                ", receiverRobotConnect='" + receiverRobotConnect + '\'' +
                ", initiatorAppVersion=" + initiatorAppVersion +
                ", receiverAppVersion=" + receiverAppVersion +
                ", initiatorRobotVersion=" + initiatorRobotVersion +
                ", receiverRobotVersion=" + receiverRobotVersion +
                ", serverArea='" + serverArea + '\'' +
                ", isOneWay=" + isOneWay +
                ", callingTool='" + callingTool + '\'' +
                '}';
    }
}
