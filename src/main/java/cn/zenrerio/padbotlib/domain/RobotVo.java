/*
 * Holds one robot's link details: signal strength, version, voltage, address, name, Bluetooth
 * service and characteristic UUIDs, and model data, with most JSON keys shortened through Gson
 * annotations. Equality rests on the robot name alone, while ordering rests on the signal value,
 * so a list can be matched by name and sorted by strength.
 */
package cn.zenrerio.padbotlib.domain;

import com.google.gson.annotations.SerializedName;

public class RobotVo implements Comparable<Object> {

    /**
     * Signal value used by compareTo; only the difference between two robots matters for the
     * order.
     */
    private int robotDbm;
    /**
     * Starts at 0 until a version is set.
     */
    private int robotVersion = 0;
    private int robotVoltage;
    private String robotInfra;
    private String robotAddress;//mac地址
    /**
     * Name, UUID and model fields map to one- or two-letter JSON keys; a key renamed here no
     * longer matches data that uses the old key.
     */
    @SerializedName("r")
    private String robotName;
    @SerializedName("bu")
    private String bluetoothUuid;
    @SerializedName("su")
    private String serviceUuid;
    @SerializedName("nu")
    private String notifyCharactUuid;
    @SerializedName("wu")
    private String writeCharactUuid;
    @SerializedName("ru")
    private String readCharactUuid;
    @SerializedName("m")
    private String model;
    @SerializedName("mn")
    private String modelName;
    @SerializedName("st")
    private String supportType;

    /**
     * Two robots are equal only when this robot's name is non-null and equals the other's name;
     * every other field is ignored, and null or a non-RobotVo argument gives false.
     */
    @Override
    public boolean equals(Object object){
        if ((object != null) && (object instanceof RobotVo)){
            if (robotName != null && robotName.equals(((RobotVo) object).getRobotName()))
                return true;
        }
        return false;
    }

    /**
     * Sorts ascending by robotDbm: for -60 against -80 the result is -60 - (-80) = 20, so the -80
     * robot comes first. The argument is cast to RobotVo, so any other type throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {

        return this.robotDbm - ((RobotVo) o).getRobotDbm();
    }

    public int getRobotDbm() {
        return robotDbm;
    }

    public void setRobotDbm(int robotDbm) {
        this.robotDbm = robotDbm;
    }

    public int getRobotVersion() {
        return robotVersion;
    }

    public void setRobotVersion(int robotVersion) {
        this.robotVersion = robotVersion;
    }

    public int getRobotVoltage() {
        return robotVoltage;
    }

    public void setRobotVoltage(int robotVoltage) {
        this.robotVoltage = robotVoltage;
    }

    public String getRobotInfra() {
        return robotInfra;
    }

    public void setRobotInfra(String robotInfra) {
        this.robotInfra = robotInfra;
    }

    public String getRobotAddress() {
        return robotAddress;
    }

    public void setRobotAddress(String robotAddress) {
        this.robotAddress = robotAddress;
    }

    public String getRobotName() {
        return robotName;
    }

    public void setRobotName(String robotName) {
        this.robotName = robotName;
    }

    public String getBluetoothUuid() {
        return bluetoothUuid;
    }

    public void setBluetoothUuid(String bluetoothUuid) {
        this.bluetoothUuid = bluetoothUuid;
    }

    public String getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(String serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public String getNotifyCharactUuid() {
        return notifyCharactUuid;
    }

    public void setNotifyCharactUuid(String notifyCharactUuid) {
        this.notifyCharactUuid = notifyCharactUuid;
    }

    public String getWriteCharactUuid() {
        return writeCharactUuid;
    }

    public void setWriteCharactUuid(String writeCharactUuid) {
        this.writeCharactUuid = writeCharactUuid;
    }

    public String getReadCharactUuid() {
        return readCharactUuid;
    }

    public void setReadCharactUuid(String readCharactUuid) {
        this.readCharactUuid = readCharactUuid;
    }

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getSupportType() {
		return supportType;
	}

	public void setSupportType(String supportType) {
		this.supportType = supportType;
	}
}
