package fm.icelink;

class ICEUdpRelayedCandidate
{
}
