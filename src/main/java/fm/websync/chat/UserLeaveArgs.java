package fm.websync.chat;

import fm.websync.SubscribedClient;
import fm.websync.subscribers.ClientUnsubscribeArgs;

/** 
 Represents an argument for the UserLeave callback action.
*/
public class UserLeaveArgs extends ClientUnsubscribeArgs
{
	
	ChatUser __leftUser;
	
	/** 
	 Gets a ChatUser object that represents the user that left.
	*/
	public ChatUser getLeftUser()
	{
		return __leftUser;
	}
	
	String __userId;
	
	/** 
	 Gets the identifier of the user that left the chat.
	 
	*/
	public String getUserId()
	{
		return __userId;
	}
	
	String __userNickname;
	
	/** 
	 Gets the nickname of the user that left the chat.
	 
	*/
	public String getUserNickname()
	{
		return __userNickname;
	}
	
	public UserLeaveArgs(String channel, SubscribedClient subscribedClient)
    {
        super(channel, subscribedClient);
    }

}
