/*
 * Builds the service address once at class load by appending "yuyi" to PadBotConstants.SERVER_IP,
 * adding no separator between them, and names the request parameter keys to send with it.
 * DEFAULT_APP is a ready value for the APP key.
 */
package cn.zenrerio.padbotlib.constant;

/**
 * 语义云接口服务的常量
 */
public class YuyiCloudConstants {
    /**
     * 语义云接口服务的地址
     */
    public static final String YUYI_CLOUD_SERVICE_HOST = PadBotConstants.SERVER_IP + "yuyi";
    // app名称
    public static final String APP = "app";
    /**
     * Same text as SpeechConstants.APP_TYPE_PADBOT.
     */
    public static final String DEFAULT_APP = "padbot";
    // app版本
    public static final String APP_VERSION = "app_v";
    public static final String SID = "sid";

    /**
     * 定位的城市及类型
     */
    public static final String CLIENT_CITY = "client_city";
    public static final String MODE = "mode";

    /**
     * 手机操作系统相关
     */
    public static final String MODEL = "model";
    public static final String OS = "os";

    public static final String USER = "userid";
    public static final String LOGIN_ID = "loginid";

    public static final String TYP = "typ";
    public static final String V = "v";
    public static final String REGION = "region";

    public static final String INFO = "info";


}
