package fm.websync.chat;

import fm.Serializer;
import fm.StringExtensions;
import fm.websync.BaseSuccessArgs;
import fm.websync.Extensible;

/** 
 Represents an argument for the Success callback action.
*/
public class JoinSuccessArgs extends BaseSuccessArgs
{
	String[] __channels;

	/** 
	 Gets the channel to join.
	*/
	public String getChannel()
	{
		return Extensible.sharedGetChannel(__channels);
	}
	
	/** 
	 Gets the array of channels to join.
	*/
	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(__channels);
	}
	
	boolean __isRejoin;
	
	/** 
	 Gets a value specifying whether the operation rejoined the channel.
	*/
	public boolean getIsRejoin()
	{
		return __isRejoin;
	}
	
	/**
	 
	 Gets the optional tag argument that is included in all callbacks corresponding
	 to the operation.
	*/
	public String getTag() throws Exception
	{
		return Serializer.deserializeString(super.getExtensionValueJson("fm.tag")) != null
			? Serializer.deserializeString(super.getExtensionValueJson("fm.tag"))
			: StringExtensions.empty;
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
	
	ChatUser[] __users;
	
	/** 
	 Gets the array of users joined to the current channel.
	*/
	public ChatUser[] getUsers()
	{
		return __users;
	}
	
	

}
