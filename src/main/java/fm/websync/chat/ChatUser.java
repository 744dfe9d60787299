package fm.websync.chat;

import fm.HashMapExtensions;
import fm.NullableGuid;
import fm.ParseAssistant;
import fm.Serializable;
import fm.websync.Record;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 The ChatUser class represents information about a user that participates in chat.

*/
public class ChatUser extends Serializable
{
	private ChatClient[] __clients;
	private String __userId;
	private String __userNickname;
	
	private NullableGuid __clientId = new NullableGuid();
	
	private HashMap<String, Record> __boundRecords;
		
	/** 
	 Gets the records that are bound to this user.
	*/
	public HashMap<String, Record> getBoundRecords()
	{
		return __boundRecords;
	}
	
	/**
	 Gets the identifier of the client associated with this user.
	*/
	public NullableGuid getClientId()
	{
		return __clientId;
	}
	
	/** 
	 Gets the clients of this user.
	*/
	public ChatClient[] getClients()
	{
		return __clients;
	}
	
	/** 
	 Gets the identifier of the current user.
	*/
	public String getUserId()
	{
		return __userId;
	}
	
	/** 
	 Gets the nickname of the current user.
	*/
	public String getUserNickname()
	{
		return __userNickname;
	}
	
	/** 
	 The ChatUser class represents information about a user that participates in chat.
	 
	*/
	public ChatUser(String userId, String userNickname, NullableGuid clientId,
		HashMap<String, Record> boundRecords)
	{
		setUserId(userId);
		setUserNickname(userNickname);
		__clientId = clientId;
		__boundRecords = boundRecords;
	}
	
	/** 
	 Loads a client set from a raw map object.
	*/
	void loadClientSet(HashMap<String, HashMap<String, Record>> set) throws Exception
	{
		ArrayList<ChatClient> clients = new ArrayList<ChatClient>();
		for (String key : HashMapExtensions.getKeys(set))
		{
			clients.add(new ChatClient(ParseAssistant.parseGuidValue(key),
				HashMapExtensions.getItem(set).get(key)));
		}
		setClients(clients.toArray(new ChatClient[0]));
	}
	
	/** 
	 Sets the records that are bound to this user.
	*/
	public void setBoundRecords(HashMap<String, Record> value)
	{
		super.setIsDirty(true);
		__boundRecords = value;
	}
	
	/** 
	 Sets the identifier of the client associated with this user.
	*/
	public void setClientId(NullableGuid value)
	{
		super.setIsDirty(true);
		__clientId = value;
	}
	
	/** 
	 Sets the clients of this user.
	*/
	public void setClients(ChatClient[] value)
	{
		super.setIsDirty(true);
		__clients = value;
	}
	
	/** 
	 Sets the identifier of the current user.
	*/
	public void setUserId(String value)
	{
		super.setIsDirty(true);
		__userId = value;
	}
	
	/** 
	 Sets the nickname of the current user.
	*/
	public void setUserNickname(String value)
	{
		super.setIsDirty(true);
		__userNickname = value;
	}

}
