package fm.icelink;

class VirtualAdapter
{
}
