package fm.icelink;

class TURNAllocation
{
}
