package fm.icelink;

/**
 * The candidate types of the SDP candidate attribute (RFC 5245 section 15.1).
 */
public class SDPCandidateType
{
    /**
     * Gets the host candidate type, "host".
     */
    public static String getHost()
    {
        return "host";
    }

    /**
     * Gets the server reflexive candidate type, "srflx".
     */
    public static String getServerReflexive()
    {
        return "srflx";
    }

    /**
     * Gets the peer reflexive candidate type, "prflx".
     */
    public static String getPeerReflexive()
    {
        return "prflx";
    }

    /**
     * Gets the relayed candidate type, "relay".
     */
    public static String getRelayed()
    {
        return "relay";
    }

    /**
     * Gets the SDP candidate type that matches the kind of an ICE candidate.
     */
    public static String getCandidateTypeForCandidate(ICECandidate candidate) throws Exception
    {
        if (candidate instanceof ICEUdpServerReflexiveCandidate)
        {
            return getServerReflexive();
        }
        if (candidate instanceof ICEUdpPeerReflexiveCandidate)
        {
            return getPeerReflexive();
        }
        if (candidate instanceof ICEUdpRelayedCandidate || candidate instanceof ICETcpRelayedCandidate)
        {
            return getRelayed();
        }
        if (candidate instanceof ICEUdpHostCandidate || candidate instanceof ICETcpHostCandidate)
        {
            return getHost();
        }
        throw new Exception("Unknown candidate type.");
    }
}
