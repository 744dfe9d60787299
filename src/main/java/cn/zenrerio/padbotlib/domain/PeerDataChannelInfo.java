/*
 * Plain holder for four values exchanged over a peer data channel: a bluetooth data string, a
 * control flag, a device direction string and a remote video level. Its fields carry no
 * SerializedName keys, and nothing here validates them. A no-arg instance starts with null, false,
 * null and 0.
 */
package cn.zenrerio.padbotlib.domain;

public class PeerDataChannelInfo {
    private String bluetoothData;
    private boolean isControl;
    private String deviceDirection;
    /**
     * Any int is accepted; this class imposes no range.
     */
    private int remoteVideoLevel;

    public PeerDataChannelInfo() {
    }

    public PeerDataChannelInfo(String bluetoothData, boolean isControl, String deviceDirection, int remoteVideoLevel) {
        this.bluetoothData = bluetoothData;
        this.isControl = isControl;
        this.deviceDirection = deviceDirection;
        this.remoteVideoLevel = remoteVideoLevel;
    }

    public String getBluetoothData() {
        return bluetoothData;
    }


    public void setBluetoothData(String bluetoothData) {
        this.bluetoothData = bluetoothData;
    }

    /**
     * The boolean getter follows the getIsX naming used across this package.
     */
    public boolean getIsControl() {
        return isControl;
    }

    public void setIsControl(boolean isControl) {
        this.isControl = isControl;
    }

    public String getDeviceDirection() {
        return deviceDirection;
    }

    public void setDeviceDirection(String deviceDirection) {
        this.deviceDirection = deviceDirection;
    }

    public int getRemoteVideoLevel() {
        return remoteVideoLevel;
    }

    public void setRemoteVideoLevel(int remoteVideoLevel) {
        this.remoteVideoLevel = remoteVideoLevel;
    }
}
