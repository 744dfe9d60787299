/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves (and whose cloud is
 * out of reach). Messages come from the stand-in cloud server through PushManager.deliver.
 */
package com.igexin.sdk;

import android.content.Context;

public class GTServiceManager {
    /** The application context handed to PushManager.initialize. */
    public static Context context;
}
