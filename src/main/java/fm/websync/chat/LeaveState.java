package fm.websync.chat;

import fm.websync.UnbindFailureArgs;
import fm.websync.UnbindSuccessArgs;
import fm.websync.UnsubscribeFailureArgs;
import fm.websync.UnsubscribeSuccessArgs;

class LeaveState
{
	/** 
	 Gets the arguments for the failure callback corresponding to the unbind operation
	 initiated as a part of this leave.
	*/
	public UnbindFailureArgs getUnbindFailureArgs()
	{
		return _unbindFailureArgs;
	}
	
	private boolean _unbindSuccess;
	
	/** 
	 Gets a value that specifies whether the unbind operation initiated by this leave
	 was successful.
	*/
	public boolean getUnbindSuccess()
	{
		return _unbindSuccess;
	}
	
	/** 
	 Gets the arguments for the success callback corresponding to the last unbind operation
	 initiated as a part of this leave.
	*/
	public UnbindSuccessArgs getUnbindSuccessArgs()
	{
		return this._unbindSuccessArgs;
	}
	
	private UnbindFailureArgs _unbindFailureArgs;
	private UnbindSuccessArgs _unbindSuccessArgs;
	private UnsubscribeFailureArgs _unsubscribeFailureArgs;
	private boolean _unsubscribeSuccess;
	private UnsubscribeSuccessArgs _unsubscribeSuccessArgs;
	
	/** 
	 Gets the arguments for the failure callback corresponding to the unsubscribe operation
	 initiated as a part of this leave.
	*/
	public UnsubscribeFailureArgs getUnsubscribeFailureArgs()
	{
		return _unsubscribeFailureArgs;
	}
	
	/** 
	 Gets a value that specifies whether the unsubscribe operation initiated by this
	 leave was successful.
	*/
	public boolean getUnsubscribeSuccess()
	{
		return _unsubscribeSuccess;
	}
	
	/** 
	 Gets the arguments for the success callback corresponding to the unsubscribe operation
	 initiated as a part of this leave.
	*/
	public UnsubscribeSuccessArgs getUnsubscribeSuccessArgs()
	{
		return _unsubscribeSuccessArgs;
	}
	
	public LeaveState()
	{
	}
	
	private void setUnbindFailureArgs(UnbindFailureArgs value)
	{
		this._unbindFailureArgs = value;
	}
	
	private void setUnbindSuccess(boolean value)
	{
		this._unbindSuccess = value;
	}
	
	private void setUnbindSuccessArgs(UnbindSuccessArgs value)
	{
		this._unbindSuccessArgs = value;
	}
	
	private void setUnsubscribeFailureArgs(UnsubscribeFailureArgs value)
	{
		this._unsubscribeFailureArgs = value;
	}
	
	private void setUnsubscribeSuccess(boolean value)
	{
		this._unsubscribeSuccess = value;
	}
	
	private void setUnsubscribeSuccessArgs(UnsubscribeSuccessArgs value)
	{
		this._unsubscribeSuccessArgs = value;
	}
	
	public void updateUnbindFailure(UnbindFailureArgs e)
	{
		setUnbindSuccess(false);
		setUnbindFailureArgs(e);
	}
	
	public void updateUnbindSuccess(UnbindSuccessArgs e)
	{
		setUnbindSuccess(true);
		setUnbindSuccessArgs(e);
	}
	
	public void updateUnsubscribeFailure(UnsubscribeFailureArgs e)
	{
		setUnsubscribeSuccess(false);
		setUnsubscribeFailureArgs(e);
	}
	
	public void updateUnsubscribeSuccess(UnsubscribeSuccessArgs e)
	{
		setUnsubscribeSuccess(true);
		setUnsubscribeSuccessArgs(e);
	}
}
