package cn.zenrerio.padbotphone.service;

/**
 * 与机器人的通讯接口
 *
 */
public interface RobotCommunicatService {
	/**
	 * 连接机器人
	 * @param param connect(String macAddress);
	 *  or connect(String portName);
	 */
	public void connectRobot(String param);
    
    /**
     * 发送指令
     */
    public boolean sendInstruction(String instructionStr);
    
    /**
     * 断开连接
     */
    public void disconnectRobot();
    
}
