/*
 * Names the meta and service Bayeux channels and maps any channel to a MessageType. Service
 * channels are "/service" or start with "/service/"; meta channels start with "/meta/". The two
 * convert methods add and strip the service prefix, leaving null and already converted channels as
 * they are.
 */
package fm.websync;

/** The Bayeux channel names the client and server use for their own requests. */
public class MetaChannels {
	public static final String Handshake = "/meta/handshake";
	public static final String Connect = "/meta/connect";
	public static final String Disconnect = "/meta/disconnect";
	public static final String Bind = "/meta/bind";
	public static final String Unbind = "/meta/unbind";
	public static final String Subscribe = "/meta/subscribe";
	public static final String Unsubscribe = "/meta/unsubscribe";
	public static final String Notify = "/meta/notify";
	public static final String ServicePrefix = "/service";

	/** The service form of a channel: "/service" followed by the channel. */
	public static String convertChannelToServiced(String channel) {
		// e.g. "/chat" becomes "/service/chat"; "/service/x" stays as it is.
		if (channel == null || isServiceChannel(channel)) {
			return channel;
		}
		return ServicePrefix + channel;
	}

	/** The channel a service channel was made from. */
	public static String convertChannelFromServiced(String channel) {
		if (channel == null || !isServiceChannel(channel)) {
			return channel;
		}
		// e.g. "/service/chat" gives "/chat".
		return channel.substring(ServicePrefix.length());
	}

	public static boolean isServiceChannel(String channel) {
		// The "/" check keeps a channel such as "/services" from counting as a service channel.
		return channel != null && (channel.equals(ServicePrefix) || channel.startsWith(ServicePrefix + "/"));
	}

	public static boolean isMetaChannel(String channel) {
		return channel != null && channel.startsWith("/meta/");
	}

	/** The kind of message sent on the Bayeux channel. */
	public static MessageType getMessageType(String bayeuxChannel) {
		if (bayeuxChannel == null) {
			return MessageType.Unknown;
		}
		// A handshake maps to Connect, while "/meta/connect" maps to Stream, not to Connect.
		if (bayeuxChannel.equals(Handshake)) {
			return MessageType.Connect;
		}
		if (bayeuxChannel.equals(Connect)) {
			return MessageType.Stream;
		}
		if (bayeuxChannel.equals(Disconnect)) {
			return MessageType.Disconnect;
		}
		if (bayeuxChannel.equals(Bind)) {
			return MessageType.Bind;
		}
		if (bayeuxChannel.equals(Unbind)) {
			return MessageType.Unbind;
		}
		if (bayeuxChannel.equals(Subscribe)) {
			return MessageType.Subscribe;
		}
		if (bayeuxChannel.equals(Unsubscribe)) {
			return MessageType.Unsubscribe;
		}
		if (bayeuxChannel.equals(Notify)) {
			return MessageType.Notify;
		}
		// Service is tested before meta, and any other "/meta/..." channel is Unknown, so only
		// channels that are neither become Publish, e.g. "/chat".
		if (isServiceChannel(bayeuxChannel)) {
			return MessageType.Service;
		}
		if (isMetaChannel(bayeuxChannel)) {
			return MessageType.Unknown;
		}
		return MessageType.Publish;
	}
}
