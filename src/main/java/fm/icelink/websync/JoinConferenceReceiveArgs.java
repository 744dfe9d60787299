/*
 * Wraps a received subscription message and adds the publishing peer. The constructor leaves that
 * peer null, and code in this package sets it afterwards through the package-private field.
 */
package fm.icelink.websync;

import fm.websync.ConnectionType;
import fm.websync.SubscribeReceiveArgs;

public class JoinConferenceReceiveArgs extends SubscribeReceiveArgs
{
	PeerClient __publishingPeer;
	public PeerClient getPublishingPeer() { return __publishingPeer; }

	public JoinConferenceReceiveArgs(String channel, String tag, byte[] data, ConnectionType connectionType, int publishingClient)
	{
		super(channel, tag, data, connectionType, publishingClient);
	}
}
