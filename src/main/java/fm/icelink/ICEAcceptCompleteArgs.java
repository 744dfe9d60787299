package fm.icelink;

/**
 * Arguments for the end of an ICE accept operation.
 */
class ICEAcceptCompleteArgs extends fm.Dynamic
{

	public ICEAcceptCompleteArgs()
	{
	}
}
