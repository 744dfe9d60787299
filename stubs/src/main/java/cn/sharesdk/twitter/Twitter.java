/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves and whose platforms are clouds:
 * a platform keeps the account it was authorised with in the app's preferences.
 */
package cn.sharesdk.twitter;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {
    public static final String NAME = "Twitter";

    public Twitter(Context context) {
        super(context, NAME);
    }
}
