package fm.icelink;

class ICETcpCandidate
{
}
