package fm.websync.chat;

import fm.Serializer;
import fm.StringExtensions;
import fm.websync.BaseFailureArgs;
import fm.websync.Extensible;

/** 
 Represents an argument for Join method asynchronous callbacks.
*/
public class JoinFailureArgs extends BaseFailureArgs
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
	 Gets the identifier of the user that tried to join the chat.
	 
	*/
	public String getUserId()
	{
		return __userId;
	}
	
	String __userNickname;
	
	/** 
	 Gets the nickname of the user that tried to join the chat.
	 
	*/
	public String getUserNickname()
	{
		return __userNickname;
	}
	
	

}
