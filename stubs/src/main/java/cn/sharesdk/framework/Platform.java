/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves and whose platforms are clouds:
 * a platform keeps the account it was authorised with in the app's preferences.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class Platform {
    private final Context context;
    private final String name;

    protected Platform(Context context, String name) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
    }

    /** Forgets the account this platform was authorised with. */
    public void removeAccount() {
        accountStore().edit().clear().apply();
    }

    private SharedPreferences accountStore() {
        return context.getSharedPreferences("cn_sharesdk_" + name, Context.MODE_PRIVATE);
    }
}
