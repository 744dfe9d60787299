/*
 * Arguments for a link decision: whether this side initiates, and which peer joined.
 */
package fm.icelink.websync;

import fm.websync.BaseSuccessArgs;

public class ShouldLinkArgs extends BaseSuccessArgs
{
	boolean __initiator;
	public boolean getInitiator() { return __initiator; }

	PeerClient __joinedPeer;
	public PeerClient getJoinedPeer() { return __joinedPeer; }
}
