/*
 * Stand-in for the EaseMob/Hyphenate IM and call SDK (com.hyphenate), which no registry serves and
 * whose engine is native with a cloud: the clients of this JVM reach each other through an
 * in-memory server (see EMClient); video views are plain SurfaceViews.
 */
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
