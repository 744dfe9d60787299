package fm.icelink;

/**
 * Arguments for the end of an ICE create operation.
 */
class ICECreateCompleteArgs extends fm.Dynamic
{

	public ICECreateCompleteArgs()
	{
	}
}
