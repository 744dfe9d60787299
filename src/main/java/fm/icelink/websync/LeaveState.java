/*
 * Records how the two steps of a leave turned out, an unbind and an unsubscribe. Each step has a
 * success flag and separate args for success and failure. The update methods alone write them.
 * Each one sets the flag and stores only its own args, so stale args from an earlier opposite
 * outcome can remain. Callers should check the flag before trusting either args object.
 */
package fm.icelink.websync;

import fm.websync.UnbindFailureArgs;
import fm.websync.UnbindSuccessArgs;
import fm.websync.UnsubscribeFailureArgs;
import fm.websync.UnsubscribeSuccessArgs;

/**
 * A state container holding the unbind and unsubscribe results of a leave.
 */
class LeaveState
{
	private UnbindFailureArgs _unbindFailureArgs;
	
	public UnbindFailureArgs getUnbindFailureArgs() { return _unbindFailureArgs; }
	
	private void setUnbindFailureArgs(UnbindFailureArgs value) { _unbindFailureArgs = value; }
	
	private boolean _unbindSuccess;
	
	public boolean getUnbindSuccess() { return _unbindSuccess; }
	
	private void setUnbindSuccess(boolean value) { _unbindSuccess = value; }
	
	private UnbindSuccessArgs _unbindSuccessArgs;
	
	public UnbindSuccessArgs getUnbindSuccessArgs() { return _unbindSuccessArgs; }
	
	private void setUnbindSuccessArgs(UnbindSuccessArgs value) { _unbindSuccessArgs = value; }
	
	private UnsubscribeFailureArgs _unsubscribeFailureArgs;
	
	public UnsubscribeFailureArgs getUnsubscribeFailureArgs() { return _unsubscribeFailureArgs; }
	
	private void setUnsubscribeFailureArgs(UnsubscribeFailureArgs value) { _unsubscribeFailureArgs = value; }
	
	private boolean _unsubscribeSuccess;
	
	public boolean getUnsubscribeSuccess() { return _unsubscribeSuccess; }
	
	private void setUnsubscribeSuccess(boolean value) { _unsubscribeSuccess = value; }
	
	private UnsubscribeSuccessArgs _unsubscribeSuccessArgs;
	
	public UnsubscribeSuccessArgs getUnsubscribeSuccessArgs() { return _unsubscribeSuccessArgs; }
	
	private void setUnsubscribeSuccessArgs(UnsubscribeSuccessArgs value) { _unsubscribeSuccessArgs = value; }

	/**
	 * Both flags start false and all args null, so a step that has not reported yet looks failed.
	 */
	public LeaveState()
	{
	}
	
	/**
	 * Any earlier unbind success args remain stored alongside these.
	 */
	public void updateUnbindFailure(UnbindFailureArgs unbindFailureArgs)
	{
		setUnbindSuccess(false);
		setUnbindFailureArgs(unbindFailureArgs);
	}

	/**
	 * Earlier unbind failure args are not cleared; the true flag takes precedence.
	 */
	public void updateUnbindSuccess(UnbindSuccessArgs unbindSuccessArgs)
	{
		setUnbindSuccess(true);
		setUnbindSuccessArgs(unbindSuccessArgs);
	}

	/**
	 * Leaves any earlier unsubscribe success args in place.
	 */
	public void updateUnsubscribeFailure(UnsubscribeFailureArgs unsubscribeFailureArgs)
	{
		setUnsubscribeSuccess(false);
		setUnsubscribeFailureArgs(unsubscribeFailureArgs);
	}

	/**
	 * The flag becomes true even if an unsubscribe failure was recorded earlier.
	 */
	public void updateUnsubscribeSuccess(UnsubscribeSuccessArgs unsubscribeSuccessArgs)
	{
		setUnsubscribeSuccess(true);
		setUnsubscribeSuccessArgs(unsubscribeSuccessArgs);
	}
}
