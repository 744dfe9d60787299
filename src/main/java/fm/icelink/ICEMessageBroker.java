package fm.icelink;

class ICEMessageBroker
{
}
