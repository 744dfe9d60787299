/*
 * Input for a receive operation: a caller state object, an optional timeout, and success, failure
 * and completion callbacks. It holds no buffer of its own, while TcpReceiveSuccessArgs carries
 * one.
 */
package fm;

public class TcpReceiveArgs extends Dynamic {
  /**
   * Stored only, and null until set.
   */
  private SingleAction<TcpReceiveCompleteArgs> _onComplete;
  private SingleAction<TcpReceiveFailureArgs> _onFailure;
  private SingleAction<TcpReceiveSuccessArgs> _onSuccess;
  private Object _state;
  private int _timeout;

  public SingleAction<TcpReceiveCompleteArgs> getOnComplete() {
    return _onComplete;
  }

  public SingleAction<TcpReceiveFailureArgs> getOnFailure() {
    return _onFailure;
  }

  public SingleAction<TcpReceiveSuccessArgs> getOnSuccess() {
    return _onSuccess;
  }

  public Object getState() {
    return _state;
  }

  public int getTimeout() {
    return _timeout;
  }

  /**
   * True only when the timeout is positive, and 0 means none.
   */
  public boolean getWillTimeout() {
    return this.getTimeout() > 0;
  }

  public void setOnComplete(final SingleAction<TcpReceiveCompleteArgs> value) {
    _onComplete = value;
  }

  public void setOnFailure(final SingleAction<TcpReceiveFailureArgs> value) {
    _onFailure = value;
  }

  public void setOnSuccess(final SingleAction<TcpReceiveSuccessArgs> value) {
    _onSuccess = value;
  }

  public void setState(final Object value) {
    _state = value;
  }

  public void setTimeout(final int value) {
    _timeout = value;
  }

  public TcpReceiveArgs(final Object state, final int timeout) {
    this.setState(state);
    this.setTimeout(timeout);
  }

  /**
   * Same as passing a timeout of 0.
   */
  public TcpReceiveArgs(final Object state) {
    this(state, 0);
  }
}
