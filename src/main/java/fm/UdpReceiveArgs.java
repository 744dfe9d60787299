/*
 * Carries the caller's state and three optional callbacks for one receive. The socket copies the
 * state into each result it builds. Only a receive that had to wait gets callbacks: success or
 * failure, then complete; any null callback is skipped.
 */
package fm;

/** A receive on a UDP socket, with the callbacks it ends in. */
public class UdpReceiveArgs extends Dynamic {
	private Object _state;
	private SingleAction<UdpReceiveSuccessArgs> _onSuccess;
	private SingleAction<UdpReceiveFailureArgs> _onFailure;
	/**
	 * Invoked from a finally block, so it still runs when the success or failure callback throws.
	 */
	private SingleAction<UdpReceiveCompleteArgs> _onComplete;

	public UdpReceiveArgs(Object state) {
		setState(state);
	}

	public Object getState() { return _state; }

	public void setState(Object value) { _state = value; }

	public SingleAction<UdpReceiveSuccessArgs> getOnSuccess() { return _onSuccess; }

	public void setOnSuccess(SingleAction<UdpReceiveSuccessArgs> value) { _onSuccess = value; }

	public SingleAction<UdpReceiveFailureArgs> getOnFailure() { return _onFailure; }

	public void setOnFailure(SingleAction<UdpReceiveFailureArgs> value) { _onFailure = value; }

	public SingleAction<UdpReceiveCompleteArgs> getOnComplete() { return _onComplete; }

	public void setOnComplete(SingleAction<UdpReceiveCompleteArgs> value) { _onComplete = value; }
}
