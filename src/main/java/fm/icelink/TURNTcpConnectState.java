package fm.icelink;

class TURNTcpConnectState
{
}
