package fm.websync.chat;

import fm.Serializer;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.BaseInputArgs;
import fm.websync.Extensible;

/** 
 Represents input parameters for an asynchronous leave operation.
*/
public class LeaveArgs extends BaseInputArgs
{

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
	 
	 Gets the callback action that is called asynchronously when the operation
	 completes, regardless of whether it failed or succeeded.
	*/
	private SingleAction<LeaveCompleteArgs> _onComplete;
	public SingleAction<LeaveCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}
	
	/**
	 
	 Gets the callback action that is called asynchronously if the operation failed.
	*/
	private SingleAction<LeaveFailureArgs> _onFailure;
	public SingleAction<LeaveFailureArgs> getOnFailure()
	{
		return _onFailure;
	}
	
	/**
	 
	 Gets the callback action that is called asynchronously if the operation
	 succeeded.
	*/
	private SingleAction<LeaveSuccessArgs> _onSuccess;
	public SingleAction<LeaveSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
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
	
	String[] __channels;

	
	/** 
	 Represents input parameters for an asynchronous leave operation.
	*/
	public LeaveArgs(String channel, String tag) throws Exception
	{
		setChannel(channel);
		setTag(tag);
	}
	
	/** 
	 Represents input parameters for an asynchronous leave operation.
	*/
	public LeaveArgs(String[] channels, String tag) throws Exception
	{
		setChannels(channels);
		setTag(tag);
	}
	
	/** 
	 Represents input parameters for an asynchronous leave operation.
	*/
	public LeaveArgs(String channel) throws Exception
	{
		setChannel(channel);
	}
	
	/** 
	 Represents input parameters for an asynchronous leave operation.
	*/
	public LeaveArgs(String[] channels) throws Exception
	{
		setChannels(channels);
	}
	
	/** 
	 Sets the channel to leave.
	*/
	public void setChannel(String value) throws Exception
	{
		__channels = Extensible.sharedSetChannel(value);
	}
	
	/** 
	 Sets the array of channels to leave.
	*/
	public void setChannels(String[] value) throws Exception
	{
		__channels = Extensible.sharedSetChannels(value);
	}
	
	/**
	 
	 Sets the callback action that is called asynchronously when the operation
	 completes, regardless of whether it failed or succeeded.
	*/
	public void setOnComplete(SingleAction<LeaveCompleteArgs> value)
	{
		this._onComplete = value;
	}
		
	/**
	 
	 Sets the callback action that is called asynchronously if the operation failed.
	*/
	public void setOnFailure(SingleAction<LeaveFailureArgs> value)
	{
		this._onFailure = value;
	}
		
	/**
	 
	 Sets the callback action that is called asynchronously if the operation
	 succeeded.
	*/
	public void setOnSuccess(SingleAction<LeaveSuccessArgs> value)
	{
		this._onSuccess = value;
	}
		
	/**
	 
	 Sets the optional tag argument that is included in all callbacks corresponding
	 to the operation.
	*/
	public void setTag(String value) throws Exception
	{
		super.setExtensionValueJson("fm.tag", Serializer.serializeString(
			value == null ? StringExtensions.empty : value), false);
	}


}
