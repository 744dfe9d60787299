/*
 * Keeps message path strings and confirm/cancel reply words as shared constants; each path starts
 * with a slash and the replies are uppercase words.
 */
package cn.zenrerio.padbotlib.constant;

public class WearConstants {
    public static final String COUNT_PATH = "/count";
    public static final String MESSAGE_PATH = "/message";
    public static final String DATA_ITEM_RECEIVED_PATH = "/data-item-received";
    public static final String CALL_ACTIVITY_PATH = "/call-activity";
    public static final String END_ACTIVITY_PATH = "/end-activity";

    /**
     * 操控类信息
     */
    public static final String WEAR_MESSAGE_YES = "YES";    // 确认
    public static final String WEAR_MESSAGE_NO = "NO";      // 取消
}
