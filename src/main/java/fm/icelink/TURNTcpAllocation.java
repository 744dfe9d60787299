package fm.icelink;

class TURNTcpAllocation
{
}
