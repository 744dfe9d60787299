/*
 * Shared constants. The server addresses are read from system properties once, when the class
 * loads, so changing the properties later has no effect on them. The enums list their levels in
 * the order their comments describe.
 */
package cn.zenrerio.padbotlib.constant;

/**
 * 应用的公共常量
 */
public class PadBotConstants {

    /**
     * 云服务器地址（以"/"结尾，调用处直接拼接接口路径），由系统属性 padbot.server 设置
     */
    public static final String SERVER_IP = System.getProperty("padbot.server", "http://127.0.0.1:8088/");

    /**
     * WebSync服务器的请求地址，由系统属性 padbot.websync.server 设置
     */
    public static final String WEB_SYNC_SERVER_IP = System.getProperty("padbot.websync.server", "http://127.0.0.1:8089/websync.ashx");

    /**
     * 视频质量等级，由低到高
     */
    public enum VIDEO_LEVEL {
        /**
         * IcelinkService turns each level into a capture size and frame rate. It also uses this
         * lowest level when the level is null and as its starting choice.
         */
        VIDEO_LEVEL_FLUENCY,
        VIDEO_LEVEL_COMMON,
        VIDEO_LEVEL_HIGH,
        VIDEO_LEVEL_BETTER
    }

    /**
     * 机器人速度，由慢到快
     */
    public enum ROBOT_SPEED {
        ROBOT_SPEED_LOW,
        ROBOT_SPEED_MID,
        ROBOT_SPEED_FAST,
        ROBOT_SPEED_FASTER
    }

    /**
     * 机器人头部USB充电方式：保持充电、智能充电
     */
    public enum HEAD_USB_CHARGING {
        HEAD_USB_CHARGING_KEEP,
        HEAD_USB_CHARGING_INTELLIGENT
    }

    /**
     * 本地网络类型（状态栏显示）
     */
    public enum NETWORK_TYPE {
        NETWORK_TYPE_NONE,
        NETWORK_TYPE_2G,
        NETWORK_TYPE_3G,
        NETWORK_TYPE_4G,
        NETWORK_TYPE_WIFI
    }

    /**
     * 设备性能等级
     */
    public enum DEVICE_LEVEL {
        DEVICE_LEVEL_COMMON
    }
}
