package fm.websync;

/**
* Represents the data for the <tt>server-bind</tt> event.  This event is raised on the client when a bind request is received for that client.
*
*/
public class ServerBindArgs extends BaseServerArgs
{
	Record[] __records;
	/**
	* Gets the key of the record passed to the client when the server-side {@link ClientRequestArgs#bind } method is invoked.
	*/
	public String getKey()
	{
		return Extensible.sharedGetKey(__records);
	}

	/**
	* Gets the keys of the records passed to the client when the server-side {@link ClientRequestArgs#bind } method is invoked.
	*/
	public String[] getKeys()
	{
		return Extensible.sharedGetKeys(__records);
	}

	/**
	* Gets the record passed to the client when the server-side {@link ClientRequestArgs#bind } method is invoked.
	*/
	public Record getRecord()
	{
		return Extensible.sharedGetRecord(__records);
	}

	/**
	* Gets the records passed to the client when the server-side {@link ClientRequestArgs#bind } method is invoked.
	*/
	public Record[] getRecords()
	{
		return Extensible.sharedGetRecords(__records);
	}

}
