package fm.icelink;

class Server
{
}
