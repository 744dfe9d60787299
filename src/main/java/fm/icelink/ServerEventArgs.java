package fm.icelink;

class ServerEventArgs extends fm.Dynamic
{
}
