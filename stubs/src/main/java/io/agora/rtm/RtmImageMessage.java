/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm), which no registry serves for the JVM (its engine is
 * native, with a cloud): the clients of this JVM reach each other through an in-memory registry of
 * logged-in users (see RtmClient).
 */
package io.agora.rtm;

/** An image message; the stand-in's clients send only text, so none arrives. */
public class RtmImageMessage extends RtmMessage {
    RtmImageMessage(String text) {
        super(text);
    }
}
