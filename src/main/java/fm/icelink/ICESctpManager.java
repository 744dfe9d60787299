package fm.icelink;

class ICESctpManager
{
}
