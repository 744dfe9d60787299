package fm.icelink;

class ICEUdpCandidate
{
}
