/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves and whose platforms are clouds:
 * the callbacks of a platform action.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
