package fm.icelink;

class CheckServerFailureArgs extends fm.Dynamic
{
}
