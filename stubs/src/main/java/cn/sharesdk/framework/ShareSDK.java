/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves and whose platforms are clouds:
 * a platform keeps the account it was authorised with in the app's preferences.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

public class ShareSDK {
    public static Platform getPlatform(Context context, String name) {
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(context);
        } else if (QQ.NAME.equals(name)) {
            return new QQ(context);
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat(context);
        } else if (Facebook.NAME.equals(name)) {
            return new Facebook(context);
        } else if (Twitter.NAME.equals(name)) {
            return new Twitter(context);
        }
        return null;
    }
}
