package fm.icelink;

class CheckServerSuccessArgs extends fm.Dynamic
{
}
