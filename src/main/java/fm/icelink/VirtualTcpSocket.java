package fm.icelink;

class VirtualTcpSocket
{
}
