/*
 * Converts link event arguments into a PeerClient built from the peer id and the peer state.
 */
package fm.icelink.websync;

import fm.icelink.BaseLinkArgs;

import java.util.HashMap;

/** 
 * Base link arguments extensions.
 */
public abstract class BaseLinkArgsExtensions
{
    public static PeerClient getPeerClient(BaseLinkArgs __this)
    {
        return new PeerClient(__this.getPeerId(), (HashMap)__this.getPeerState());
    }
}
