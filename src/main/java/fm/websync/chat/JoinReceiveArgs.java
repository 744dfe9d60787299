package fm.websync.chat;

import fm.websync.ConnectionType;
import fm.websync.SubscribeReceiveArgs;

/** 
 Represents an argument for Join method asynchronous callbacks.
*/
public class JoinReceiveArgs extends SubscribeReceiveArgs
{

	ChatUser __publishingUser;
	
	/** 
	 Gets a ChatUser object that represents the user that published the data.
	*/
	public ChatUser getPublishingUser()
	{
		return __publishingUser;
	}
	
	String __userId;
	
	/** 
	 Gets the identifier of the user that joined the chat.
	 
	*/
	public String getUserId()
	{
		return __userId;
	}
	
	String __userNickname;
	
	/** 
	 Gets the nickname of the user that joined the chat.
	 
	*/
	public String getUserNickname()
	{
		return __userNickname;
	}
	
	

	public JoinReceiveArgs(String channel, String eventId, byte[] data, ConnectionType connectionType, int sequence)
    {
        super(channel, eventId, data, connectionType,sequence);
    }
}
