/*
 * Stand-in for the EaseMob/Hyphenate IM and call SDK (com.hyphenate), which no registry serves and
 * whose engine is native with a cloud: the clients of this JVM reach each other through an
 * in-memory server (see EMClient); video views are plain SurfaceViews.
 */
package com.hyphenate.chat;

public class EMGroupManager {
    /** Groups live on the server; the stand-in server keeps none, so there is nothing to load. */
    public void loadAllGroups() {
    }
}
