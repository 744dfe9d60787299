package cn.zenrerio.padbotphone.constant;

/**
 * 手机端应用常量
 */
public class PadBotPhoneConstants {

	/** 应用版本号, 启动时由 PadBotApplication 以包信息的 versionName 改写 */
	public static String APP_VERSION = "1.0.0";

	/** 应用类型, 登录、呼叫、统计时上报给服务器 */
	public static final String APP_TYPE = "padbot_phone";

	/** 与机器人的连接方式: 0 蓝牙, 1 串口(一体机), 启动时由 PadBotApplication 按设备设定 */
	public static int ROBOT_CONNECT_TYPE = 0;

	/** 注册来源应用, 机器人的 supportType 中含有它才可连接 */
	public static final String REGISTER_APP = "padbot";

	/** 视频通话统计标签 */
	public static final String STATISTIC_TAG = "padbot_phone";

	/** 统计渠道 */
	public static final String CHANNEL_ID = System.getProperty("padbot.channel.id", "official");

	/** 服务器签名用的应用标识与令牌, 由部署设定 */
	public static final String APP_KEY = System.getProperty("padbot.app.key", "");
	public static final String APP_TOKEN = System.getProperty("padbot.app.token", "");
}
