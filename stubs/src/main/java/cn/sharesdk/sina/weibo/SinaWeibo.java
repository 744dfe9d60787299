/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves and whose platforms are clouds:
 * a platform keeps the account it was authorised with in the app's preferences.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context, NAME);
    }
}
