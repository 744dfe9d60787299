package fm.websync;

import fm.StringExtensions;

/**
* Represents the data for the <tt>server-unsubscribe</tt> event.  This event is raised on the client when an unsubscribe request is received for that client.
*
*/
public class ServerUnsubscribeArgs extends BaseSuccessArgs
{
	String[] __channels;
	/**
	* Gets the channel passed to the client when the server-side {@link ClientRequestArgs#unsubscribe } method is invoked.
	*/
	public String getChannel()
	{
		return Extensible.sharedGetChannel(__channels);
	}

	/**
	* Gets the channels passed to the client when the server-side {@link ClientRequestArgs#unsubscribe } method is invoked.
	*/
	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(__channels);
	}

	/**
	* Gets the tag value that was specified when the user unsubscribed.
	*/
	public String getTag() throws Exception
	{
		return fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag"))!=null ? fm.Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) : StringExtensions.empty;
	}


}
