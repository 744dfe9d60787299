package fm.websync.chat;

import fm.Guid;
import fm.Serializable;
import fm.websync.Record;

import java.util.HashMap;

/** 
 The ChatClient class represents information about a client that participates in chat.

*/
public class ChatClient extends Serializable
{
	private Guid __clientId;
	private HashMap<String, Record> __boundRecords;
	
	/** 
	 Gets the records that are bound to this client.
	*/
	public HashMap<String, Record> getBoundRecords()
	{
		return __boundRecords;
	}
	
	/** 
	 Gets the unique identifier of this client.
	*/
	public Guid getClientId()
	{
		return __clientId;
	}
	
	/** 
	 The ChatClient class represents information about a client that participates in chat.
	 
	*/
	public ChatClient(Guid clientId, HashMap<String, Record> boundRecords)
	{
		__clientId = clientId;
		__boundRecords = boundRecords;
	}
	
	/** 
	 Sets the records that are bound to this client.
	*/
	public void setBoundRecords(HashMap<String, Record> value)
	{
		super.setIsDirty(true);
		__boundRecords = value;
	}
	
	/** 
	 Sets the unique identifier of this client.
	*/
	public void setClientId(Guid value)
	{
		super.setIsDirty(true);
		__clientId = value;
	}
	

}
