package fm.icelink;

class ICEUdpServerReflexiveCandidate
{
}
