/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves and whose platforms are clouds:
 * the account a platform was authorised with, kept in the app's preferences
 * (keys "userId", "userName" and any other field, e.g. "unionid").
 */
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {
    private final SharedPreferences store;

    PlatformDb(SharedPreferences store) {
        this.store = store;
    }

    public String getUserId() {
        return store.getString("userId", null);
    }

    public String getUserName() {
        return store.getString("userName", null);
    }

    public String get(String key) {
        return store.getString(key, null);
    }
}
