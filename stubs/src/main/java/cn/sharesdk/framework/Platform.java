/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves and whose platforms are clouds:
 * a platform keeps the account it was authorised with in the app's preferences.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Platform {
    /** Action code passed to the listener when the user's information was asked for. */
    public static final int ACTION_USER_INFOR = 8;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    protected Platform(Context context, String name) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The account this platform was authorised with. */
    public PlatformDb getDb() {
        return new PlatformDb(accountStore());
    }

    /**
     * Asks for the authorised user's information: the listener completes with the stored account,
     * or fails when no account has been authorised on this device.
     */
    public void showUser(String account) {
        if (listener == null) {
            return;
        }
        PlatformDb db = getDb();
        if (db.getUserId() == null) {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException("no account authorised for " + name));
            return;
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        listener.onComplete(this, ACTION_USER_INFOR, res);
    }

    /** Forgets the account this platform was authorised with. */
    public void removeAccount() {
        accountStore().edit().clear().apply();
    }

    private SharedPreferences accountStore() {
        return context.getSharedPreferences("cn_sharesdk_" + name, Context.MODE_PRIVATE);
    }
}
