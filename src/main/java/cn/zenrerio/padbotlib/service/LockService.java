/*
 * Wakes the screen and suspends the system keyguard, then undoes both, keeping the wake lock and
 * keyguard lock in fields of one shared instance between calls. unlockScreen acquires a full wake
 * lock only if the screen is off, and disables the keyguard only while it is showing, recording
 * that in DataContainer. lockedScreen releases the wake lock only if it is held and unlockScreen
 * acquired one, and re-enables the keyguard only when DataContainer records it was disabled. The
 * two methods therefore expect unlockScreen to run first.
 */
package cn.zenrerio.padbotlib.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.os.PowerManager;
import android.util.Log;

import cn.zenrerio.padbotlib.domain.DataContainer;
import cn.zenrerio.padbotlib.util.StringUtils;

public class LockService {

    /**
     * One instance is needed because the locks acquired in unlockScreen must be the same objects
     * that lockedScreen releases.
     */
    private static LockService instance = new LockService();

    public static LockService getInstance() {
        return instance;
    }

    /**
     * 唤醒屏幕
     */
    private PowerManager.WakeLock mWakelock = null;

    /**
     * Set to true only when unlockScreen actually acquires the wake lock, so lockedScreen does not
     * release a lock it did not take.
     */
    private Boolean isWakelock = false;

    /**
     * 屏蔽系统锁屏
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;

    private LockService() {
        super();
    }

    /**
     * @param className          服务类名
     * @param powerManager       电源管理器
     * @param keyguardManager    键盘管理器
     */
    public void lockedScreen(String className, PowerManager powerManager,
                             KeyguardManager keyguardManager) {
        if (powerManager != null && keyguardManager != null) {
            // A lock created here has not been acquired, so the isHeld check below skips releasing
            // it.
            if (mWakelock == null) {
                mWakelock = powerManager.newWakeLock(
                        (PowerManager.FULL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE), className);
            }
            if(mKeyguardLock==null){
                mKeyguardLock = keyguardManager.newKeyguardLock(className);
            }
            if (mWakelock != null && mWakelock.isHeld()) {
                // 不管如何，当前我要关掉屏幕
                if (isWakelock) {
                    mWakelock.release(); // 释放
                    // Cleared after release so the next unlockScreen creates a fresh wake lock.
                    mWakelock = null;
                }
            }
            // 退出登录界面，我再将系统默认显示的登陆界面锁打开
            if (DataContainer.getDataContainer().getIsHasLock()) {
                // Re-enables the keyguard only if unlockScreen found it showing and disabled it.
                mKeyguardLock.reenableKeyguard();
            }
        } else {
            Log.e("Lockservice", "PowerManager or KeyguardManager is null");
        }
    }

    @SuppressLint("Wakelock")
    public void unlockScreen(String className, PowerManager powerManager,
                             KeyguardManager keyguardManager) {
        if (powerManager == null || StringUtils.isEmpty(className)) {
            Log.i("LocakService", "method unlockScreen : className is null or PowerManager is null");
            return;
        }
        // A lock that is still held is reused; a missing or released one is replaced.
        if (mWakelock == null || !mWakelock.isHeld()) {
            mWakelock = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE, className);
        }
        if (!mWakelock.isHeld()) {
            // The wake lock is acquired only when the screen is off; if it is already on, nothing
            // is acquired and isWakelock keeps its value.
            if (!powerManager.isScreenOn()) {
                mWakelock.acquire(); // 获取首先锁定
                isWakelock = true;
            }
        }
        // A new KeyguardLock replaces the field on each call, so lockedScreen works with the one
        // made by the latest unlock.
        mKeyguardLock = keyguardManager.newKeyguardLock(className);
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            mKeyguardLock.disableKeyguard();
            DataContainer.getDataContainer().setIsHasLock(true);
        } else {
            DataContainer.getDataContainer().setIsHasLock(false);
        }
    }

}
