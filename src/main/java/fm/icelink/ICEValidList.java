package fm.icelink;

class ICEValidList
{
}
