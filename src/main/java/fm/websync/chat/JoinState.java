package fm.websync.chat;

import fm.websync.BindFailureArgs;
import fm.websync.BindSuccessArgs;
import fm.websync.SubscribeFailureArgs;
import fm.websync.SubscribeSuccessArgs;

class JoinState
{
	/** 
	 Gets the arguments for the failure callback corresponding to the last bind operation
	 initiated as a part of this join.
	*/
	public BindFailureArgs getBindFailureArgs()
	{
		return _bindFailureArgs;
	}
	
	private boolean _bindSuccess;
	
	/** 
	 Gets a value that specifies whether the last bind operation initiated by this join
	 was successful.
	*/
	public boolean getBindSuccess()
	{
		return _bindSuccess;
	}
	
	/** 
	 Gets the arguments for the success callback corresponding to the last bind operation
	 initiated as a part of this join.
	*/
	public BindSuccessArgs getBindSuccessArgs()
	{
		return this._bindSuccessArgs;
	}
	
	private BindFailureArgs _bindFailureArgs;
	private BindSuccessArgs _bindSuccessArgs;
	private SubscribeFailureArgs _subscribeFailureArgs;
	private boolean _subscribeSuccess;
	private SubscribeSuccessArgs _subscribeSuccessArgs;
	
	/** 
	 Gets the arguments for the failure callback corresponding to the subscribe operation
	 initiated as a part of this join.
	*/
	public SubscribeFailureArgs getSubscribeFailureArgs()
	{
		return _subscribeFailureArgs;
	}
	
	/** 
	 Gets a value that specifies whether the subscribe operation initiated by this join
	 was successful.
	*/
	public boolean getSubscribeSuccess()
	{
		return _subscribeSuccess;
	}
	
	/** 
	 Gets the arguments for the success callback corresponding to the subscribe operation
	 initiated as a part of this join.
	*/
	public SubscribeSuccessArgs getSubscribeSuccessArgs()
	{
		return _subscribeSuccessArgs;
	}
	
	public JoinState()
	{
	}
	
	private void setBindFailureArgs(BindFailureArgs value)
	{
		this._bindFailureArgs = value;
	}
	
	private void setBindSuccess(boolean value)
	{
		this._bindSuccess = value;
	}
	
	private void setBindSuccessArgs(BindSuccessArgs value)
	{
		this._bindSuccessArgs = value;
	}
	
	private void setSubscribeFailureArgs(SubscribeFailureArgs value)
	{
		this._subscribeFailureArgs = value;
	}
	
	private void setSubscribeSuccess(boolean value)
	{
		this._subscribeSuccess = value;
	}
	
	private void setSubscribeSuccessArgs(SubscribeSuccessArgs value)
	{
		this._subscribeSuccessArgs = value;
	}
	
	public void updateBindFailure(BindFailureArgs e)
	{
		setBindSuccess(false);
		setBindFailureArgs(e);
	}
	
	public void updateBindSuccess(BindSuccessArgs e)
	{
		setBindSuccess(true);
		setBindSuccessArgs(e);
	}
	
	public void updateSubscribeFailure(SubscribeFailureArgs e)
	{
		setSubscribeSuccess(false);
		setSubscribeFailureArgs(e);
	}
	
	public void updateSubscribeSuccess(SubscribeSuccessArgs e)
	{
		setSubscribeSuccess(true);
		setSubscribeSuccessArgs(e);
	}
}
