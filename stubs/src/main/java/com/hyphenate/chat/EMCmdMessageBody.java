/*
 * Stand-in for the EaseMob/Hyphenate IM and call SDK (com.hyphenate), which no registry serves and
 * whose engine is native with a cloud: the clients of this JVM reach each other through an
 * in-memory server (see EMClient); video views are plain SurfaceViews.
 */
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
