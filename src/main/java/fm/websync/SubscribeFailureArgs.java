package fm.websync;

import fm.StringExtensions;

/**
* Represents the data for the <tt>subscribe-failure</tt> event.  This event is raised when a subscribe request does not complete successfully.
*
*/
public class SubscribeFailureArgs extends BaseFailureArgs
{
	String[] __channels;
	private boolean _isResubscribe;
	/**
	* Gets the channel to which the client was attempting to subscribe.
	*/
	public String getChannel()
	{
		return Extensible.sharedGetChannel(__channels);
	}

	/**
	* Gets the channels to which the client was attempting to subscribe.
	*/
	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(__channels);
	}
	/**
	* Gets whether this subscribe operation was internally invoked due to an automatic resubscribe.
	*/
	public boolean getIsResubscribe()
	{
		return _isResubscribe;
	}

	/**
	* Gets the tag value that was specified when the user subscribed.
	*/
	public String getTag() throws Exception
	{
		return fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag"))!=null ? fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) : StringExtensions.empty;
	}


	void setIsResubscribe(boolean value)
	{
		_isResubscribe = value;
	}
}
