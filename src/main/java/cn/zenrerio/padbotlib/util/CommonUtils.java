/*
 * Debounces clicks across the whole app with one shared timestamp, guarded by the class lock.
 */
package cn.zenrerio.padbotlib.util;

/**
 * 通用工具类
 */
public class CommonUtils {

    // 两次点击的最小间隔（毫秒）
    private static final long FAST_CLICK_INTERVAL = 800;

    private static long lastClickTime;

    /**
     * 是否为快速重复点击
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        // A click less than 800 ms after the last accepted one returns true and leaves the
        // timestamp alone, so with an accepted click at 1000, a call at 1500 is rejected and one
        // at 1800 is accepted; a negative interval is accepted.
        if (interval >= 0 && interval < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
