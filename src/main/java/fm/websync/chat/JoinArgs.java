package fm.websync.chat;

import fm.Serializer;
import fm.SingleAction;
import fm.StringExtensions;
import fm.websync.BaseInputArgs;
import fm.websync.Extensible;

/** 
 Represents input parameters for an asynchronous join operation.
*/
public class JoinArgs extends BaseInputArgs
{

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
	
	/**
	 
	 Gets the callback action that is called asynchronously when the operation
	 completes, regardless of whether it failed or succeeded.
	*/
	private SingleAction<JoinCompleteArgs> _onComplete;
	public SingleAction<JoinCompleteArgs> getOnComplete()
	{
		return _onComplete;
	}
	
	/**
	 
	 Gets the callback action that is called asynchronously if the operation failed.
	*/
	private SingleAction<JoinFailureArgs> _onFailure;
	public SingleAction<JoinFailureArgs> getOnFailure()
	{
		return _onFailure;
	}
	
	/**
	 
	 Gets the callback action that is called asynchronously for every download received
	 from the server.
	*/
	private SingleAction<JoinReceiveArgs> _onReceive;
	public SingleAction<JoinReceiveArgs> getOnReceive()
	{
		return _onReceive;
	}
	
	/**
	 
	 Gets the callback action that is called asynchronously if the operation
	 succeeded.
	*/
	private SingleAction<JoinSuccessArgs> _onSuccess;
	public SingleAction<JoinSuccessArgs> getOnSuccess()
	{
		return _onSuccess;
	}
	
	/**
	 
	 Gets the callback action that is called when another client of a user joins
	 the channel.
	*/
	private SingleAction<UserClientJoinArgs> _onUserClientJoin;
	public SingleAction<UserClientJoinArgs> getOnUserClientJoin()
	{
		return _onUserClientJoin;
	}
	
	/**
	 
	 Gets the callback action that is called when another client of a user leaves
	 the channel.
	*/
	private SingleAction<UserClientLeaveArgs> _onUserClientLeave;
	public SingleAction<UserClientLeaveArgs> getOnUserClientLeave()
	{
		return _onUserClientLeave;
	}
	
	/**
	 
	 Gets the callback action that is called when a different user joins the channel.
	*/
	private SingleAction<UserJoinArgs> _onUserJoin;
	public SingleAction<UserJoinArgs> getOnUserJoin()
	{
		return _onUserJoin;
	}
	
	/**
	 
	 Gets the callback action that is called when a different user leaves the channel.
	*/
	private SingleAction<UserLeaveArgs> _onUserLeave;
	public SingleAction<UserLeaveArgs> getOnUserLeave()
	{
		return _onUserLeave;
	}
	
	private boolean _rejoin;
	
	/** 
	 Gets whether this join is a rejoin.
	*/
	boolean getRejoin()
	{
		return _rejoin;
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
	
	private String _userId;
	
	/** 
	 Gets the identifier of the user that joins the chat.
	*/
	public String getUserId()
	{
		return _userId;
	}
	
	private String _userNickname;
	
	/** 
	 Gets the nickname of the user that joins the chat.
	 
	*/
	public String getUserNickname()
	{
		return _userNickname;
	}
	
	String[] __channels;
	
	/** 
	 Represents input parameters for an asynchronous join operation.
	*/
	public JoinArgs(String[] channels) throws Exception
	{
		setChannels(channels);
	}

	/** 
	 Represents input parameters for an asynchronous join operation.
	*/
	public JoinArgs(String channel) throws Exception
	{
		setChannel(channel);
	}
	/** 
	 Represents input parameters for an asynchronous join operation.
	*/
	public JoinArgs(String channel, String tag) throws Exception
	{
		setChannel(channel);
		setTag(tag);
	}
	
	/** 
	 Represents input parameters for an asynchronous join operation.
	*/
	public JoinArgs(String[] channels, String tag) throws Exception
	{
		setChannels(channels);
		setTag(tag);
	}
	
	/** 
	 Sets the channel to join.
	*/
	public void setChannel(String value) throws Exception
	{
		__channels = Extensible.sharedSetChannel(value);
	}
	
	/** 
	 Sets the array of channels to join.
	*/
	public void setChannels(String[] value) throws Exception
	{
		__channels = Extensible.sharedSetChannels(value);
	}
	
	/**
	 
	 Sets the callback action that is called asynchronously when the operation
	 completes, regardless of whether it failed or succeeded.
	*/
	public void setOnComplete(SingleAction<JoinCompleteArgs> value)
	{
		this._onComplete = value;
	}
		
	/**
	 
	 Sets the callback action that is called asynchronously if the operation failed.
	*/
	public void setOnFailure(SingleAction<JoinFailureArgs> value)
	{
		this._onFailure = value;
	}
		
	/**
	 
	 Sets the callback action that is called asynchronously for every download received
	 from the server.
	*/
	public void setOnReceive(SingleAction<JoinReceiveArgs> value)
	{
		this._onReceive = value;
	}
		
	/**
	 
	 Sets the callback action that is called asynchronously if the operation
	 succeeded.
	*/
	public void setOnSuccess(SingleAction<JoinSuccessArgs> value)
	{
		this._onSuccess = value;
	}
		
	/**
	 
	 Sets the callback action that is called when another client of a user joins
	 the channel.
	*/
	public void setOnUserClientJoin(SingleAction<UserClientJoinArgs> value)
	{
		this._onUserClientJoin = value;
	}
		
	/**
	 
	 Sets the callback action that is called when another client of a user leaves
	 the channel.
	*/
	public void setOnUserClientLeave(SingleAction<UserClientLeaveArgs> value)
	{
		this._onUserClientLeave = value;
	}
		
	/**
	 
	 Sets the callback action that is called when a different user joins the channel.
	*/
	public void setOnUserJoin(SingleAction<UserJoinArgs> value)
	{
		this._onUserJoin = value;
	}
		
	/**
	 
	 Sets the callback action that is called when a different user leaves the channel.
	*/
	public void setOnUserLeave(SingleAction<UserLeaveArgs> value)
	{
		this._onUserLeave = value;
	}
		
	/** 
	 Sets whether this join is a rejoin.
	*/
	void setRejoin(boolean value)
	{
		_rejoin = value;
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
	
	/** 
	 Sets the identifier of the user that joins the chat.
	*/
	public void setUserId(String value)
	{
		this._userId = value;
	}
	
	/** 
	 Sets the nickname of the user that joins the chat.
	 
	*/
	public void setUserNickname(String value)
	{
		this._userNickname = value;
	}

}
