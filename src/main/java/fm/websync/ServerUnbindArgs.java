package fm.websync;

/**
* Represents the data for the <tt>server-unbind</tt> event.  This event is raised on the client when an unbind request is received for that client.
*
*/
public class ServerUnbindArgs extends BaseSuccessArgs
{
	Record[] __records;
	/**
	* Gets the key of the record passed to the client when the server-side {@link ClientRequestArgs#unbind } method is invoked.
	*/
	public String getKey()
	{
		return Extensible.sharedGetKey(__records);
	}

	/**
	* Gets the keys of the records passed to the client when the server-side {@link ClientRequestArgs#unbind } method is invoked.
	*/
	public String[] getKeys()
	{
		return Extensible.sharedGetKeys(__records);
	}

	/**
	* Gets the record passed to the client when the server-side {@link ClientRequestArgs#unbind } method is invoked.
	*/
	public Record getRecord()
	{
		return Extensible.sharedGetRecord(__records);
	}

	/**
	* Gets the records passed to the client when the server-side {@link ClientRequestArgs#unbind } method is invoked.
	*/
	public Record[] getRecords()
	{
		return Extensible.sharedGetRecords(__records);
	}

}
