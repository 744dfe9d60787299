/*
 * Input for a send operation: the bytes to send, a caller state object, an optional timeout, and
 * success, failure and completion callbacks typed to the send output argument classes.
 */
package fm;

public class TcpSendArgs extends Dynamic {
  private byte[] _buffer;
  private SingleAction<TcpSendCompleteArgs> _onComplete;
  private SingleAction<TcpSendFailureArgs> _onFailure;
  private SingleAction<TcpSendSuccessArgs> _onSuccess;
  private Object _state;
  private int _timeout;

  public byte[] getBuffer() {
    return _buffer;
  }

  public SingleAction<TcpSendCompleteArgs> getOnComplete() {
    return _onComplete;
  }

  public SingleAction<TcpSendFailureArgs> getOnFailure() {
    return _onFailure;
  }

  public SingleAction<TcpSendSuccessArgs> getOnSuccess() {
    return _onSuccess;
  }

  public Object getState() {
    return _state;
  }

  public int getTimeout() {
    return _timeout;
  }

  /**
   * True only for a positive timeout; the two-argument constructor leaves the timeout at 0, so
   * this returns false.
   */
  public boolean getWillTimeout() {
    return this.getTimeout() > 0;
  }

  /**
   * Stores the reference as given, with no null check, so later edits to the caller's array show
   * through.
   */
  public void setBuffer(final byte[] value) {
    _buffer = value;
  }

  public void setOnComplete(final SingleAction<TcpSendCompleteArgs> value) {
    _onComplete = value;
  }

  public void setOnFailure(final SingleAction<TcpSendFailureArgs> value) {
    _onFailure = value;
  }

  public void setOnSuccess(final SingleAction<TcpSendSuccessArgs> value) {
    _onSuccess = value;
  }

  public void setState(final Object value) {
    _state = value;
  }

  public void setTimeout(final int value) {
    _timeout = value;
  }

  public TcpSendArgs(final byte[] buffer, final Object state, final int timeout) throws Exception {
    // Checked first, so a null buffer throws before any field is assigned.
    if (buffer == null) throw new Exception("buffer cannot be null.");
    this.setBuffer(buffer);
    this.setState(state);
    this.setTimeout(timeout);
  }

  /**
   * Passes a timeout of 0, which means no timeout.
   */
  public TcpSendArgs(final byte[] buffer, final Object state) throws Exception {
    this(buffer, state, 0);
  }
}
