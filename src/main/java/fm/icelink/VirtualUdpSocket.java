package fm.icelink;

class VirtualUdpSocket
{
}
