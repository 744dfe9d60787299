package fm.websync.chat;

import fm.Serializer;
import fm.StringExtensions;
import fm.websync.BaseSuccessArgs;
import fm.websync.Extensible;

/** 
 Represents an argument for the Success callback action.
*/
public class LeaveSuccessArgs extends BaseSuccessArgs
{
	String[] __channels;

	/** 
	 Gets the channel to leave.
	*/
	public String getChannel()
	{
		return Extensible.sharedGetChannel(__channels);
	}
	
	/** 
	 Gets the array of channels to leave.
	*/
	public String[] getChannels()
	{
		return Extensible.sharedGetChannels(__channels);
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
	
}
