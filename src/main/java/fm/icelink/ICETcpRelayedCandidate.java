package fm.icelink;

class ICETcpRelayedCandidate
{
}
