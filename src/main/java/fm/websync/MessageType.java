/*
 * Enumerates the kinds of message MetaChannels.getMessageType derives from a Bayeux channel, each
 * with a fixed integer code that a static table maps back to its constant.
 */
package fm.websync;

import java.util.HashMap;

/** The kind of request or reply a message is, from its Bayeux channel. */
public enum MessageType {
	/**
	 * Connect is the "/meta/handshake" message; Stream is "/meta/connect".
	 */
	Connect(1),
	Stream(2),
	Disconnect(3),
	Bind(4),
	Unbind(5),
	Subscribe(6),
	Unsubscribe(7),
	Publish(8),
	Notify(9),
	Service(10),
	Unknown(11);

	private static final HashMap<Integer, MessageType> lookup = new HashMap<Integer, MessageType>();

	static {
		for (MessageType e : values()) {
			lookup.put(e.getAssignedValue(), e);
		}
	}

	private final int value;

	private MessageType(int value) {
		this.value = value;
	}

	public int getAssignedValue() {
		return value;
	}

	public static MessageType getByAssignedValue(int assignedValue) {
		return lookup.get(assignedValue);
	}
}
