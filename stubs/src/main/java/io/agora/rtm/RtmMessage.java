/*
 * Stand-in for the Agora RTM SDK (io.agora.rtm), which no registry serves for the JVM (its engine is
 * native, with a cloud): the clients of this JVM reach each other through an in-memory registry of
 * logged-in users (see RtmClient).
 */
package io.agora.rtm;

public class RtmMessage {
    private final String text;

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "{text: " + text + "}";
    }
}
