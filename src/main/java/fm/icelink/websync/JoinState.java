/*
 * Records how the two steps of a join turned out, a bind and a subscribe. Each step has a success
 * flag, the args of its success and the args of its failure. The update methods are the only
 * writers. Each one sets the flag and stores its own args but leaves the opposite args alone.
 * After a failure followed by a success, both args objects can be non-null, so callers must read
 * the flag to know which one applies.
 */
package fm.icelink.websync;

import fm.websync.BindFailureArgs;
import fm.websync.BindSuccessArgs;
import fm.websync.SubscribeFailureArgs;
import fm.websync.SubscribeSuccessArgs;

/**
 * A state container holding the bind and subscribe results of a join.
 */
class JoinState
{
	private BindFailureArgs _bindFailureArgs;
	
	public BindFailureArgs getBindFailureArgs() { return _bindFailureArgs; }
	
	private void setBindFailureArgs(BindFailureArgs value) { _bindFailureArgs = value; }
	
	private boolean _bindSuccess;
	
	public boolean getBindSuccess() { return _bindSuccess; }
	
	private void setBindSuccess(boolean value) { _bindSuccess = value; }
	
	private BindSuccessArgs _bindSuccessArgs;
	
	public BindSuccessArgs getBindSuccessArgs() { return _bindSuccessArgs; }
	
	private void setBindSuccessArgs(BindSuccessArgs value) { _bindSuccessArgs = value; }
	
	private SubscribeFailureArgs _subscribeFailureArgs;
	
	public SubscribeFailureArgs getSubscribeFailureArgs() { return _subscribeFailureArgs; }
	
	private void setSubscribeFailureArgs(SubscribeFailureArgs value) { _subscribeFailureArgs = value; }
	
	private boolean _subscribeSuccess;
	
	public boolean getSubscribeSuccess() { return _subscribeSuccess; }
	
	private void setSubscribeSuccess(boolean value) { _subscribeSuccess = value; }
	
	private SubscribeSuccessArgs _subscribeSuccessArgs;
	
	public SubscribeSuccessArgs getSubscribeSuccessArgs() { return _subscribeSuccessArgs; }
	
	private void setSubscribeSuccessArgs(SubscribeSuccessArgs value) { _subscribeSuccessArgs = value; }

	/**
	 * Both flags start false, so a step that has not reported yet reads the same as a failed one.
	 */
	public JoinState()
	{
	}
	
	/**
	 * Any earlier bind success args stay stored; only the flag says they no longer apply.
	 */
	public void updateBindFailure(BindFailureArgs bindFailureArgs)
	{
		setBindSuccess(false);
		setBindFailureArgs(bindFailureArgs);
	}

	/**
	 * Clears an earlier failure only through the flag; the failure args are kept.
	 */
	public void updateBindSuccess(BindSuccessArgs bindSuccessArgs)
	{
		setBindSuccess(true);
		setBindSuccessArgs(bindSuccessArgs);
	}

	/**
	 * Earlier subscribe success args are left in place.
	 */
	public void updateSubscribeFailure(SubscribeFailureArgs subscribeFailureArgs)
	{
		setSubscribeSuccess(false);
		setSubscribeFailureArgs(subscribeFailureArgs);
	}

	/**
	 * The flag becomes true even if a failure was recorded before.
	 */
	public void updateSubscribeSuccess(SubscribeSuccessArgs subscribeSuccessArgs)
	{
		setSubscribeSuccess(true);
		setSubscribeSuccessArgs(subscribeSuccessArgs);
	}
}
