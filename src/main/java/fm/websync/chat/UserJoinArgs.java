package fm.websync.chat;

import fm.websync.SubscribedClient;
import fm.websync.subscribers.ClientSubscribeArgs;

/** 
 Represents an argument for the UserJoin callback action.
*/
public class UserJoinArgs extends ClientSubscribeArgs
{

	ChatUser __joinedUser;
	
	/** 
	 Gets a ChatUser object that represents the user that joined.
	*/
	public ChatUser getJoinedUser()
	{
		return __joinedUser;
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

	public UserJoinArgs(String channel, SubscribedClient subscribedClient)
    {
        super(channel, subscribedClient);
    }
}
