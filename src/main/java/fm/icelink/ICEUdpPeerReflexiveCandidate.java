package fm.icelink;

class ICEUdpPeerReflexiveCandidate
{
}
