package fm.icelink;

class ICEUdpHostCandidate
{
}
