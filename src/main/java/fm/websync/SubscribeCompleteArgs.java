package fm.websync;

/**
* Represents the data for the <tt>subscribe-complete</tt> event.  This event is raised when a subscribe request completes.  Note that both <tt>subscribe-failure</tt> and <tt>subscribe-success</tt> events are raised before this event is raised.
*
*/
public class SubscribeCompleteArgs extends BaseCompleteArgs
{
	private boolean _isResubscribe;
	/**
	* Gets whether this subscribe operation was internally invoked due to an automatic resubscribe.
	*/
	public boolean getIsResubscribe()
	{
		return _isResubscribe;
	}

	void setIsResubscribe(boolean value)
	{
		_isResubscribe = value;
	}
}
