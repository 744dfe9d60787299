/*
 * Input for an accept operation: a caller state object plus optional success, failure and
 * completion callbacks, each typed to the matching accept output argument class.
 */
package fm;

public class TcpAcceptArgs extends Dynamic {
  /**
   * The callbacks are only stored here, and each stays null until set.
   */
  private SingleAction<TcpAcceptCompleteArgs> _onComplete;
  private SingleAction<TcpAcceptFailureArgs> _onFailure;
  private SingleAction<TcpAcceptSuccessArgs> _onSuccess;
  private Object _state;

  public SingleAction<TcpAcceptCompleteArgs> getOnComplete() {
    return _onComplete;
  }

  public SingleAction<TcpAcceptFailureArgs> getOnFailure() {
    return _onFailure;
  }

  public SingleAction<TcpAcceptSuccessArgs> getOnSuccess() {
    return _onSuccess;
  }

  public Object getState() {
    return _state;
  }

  public void setOnComplete(final SingleAction<TcpAcceptCompleteArgs> value) {
    _onComplete = value;
  }

  public void setOnFailure(final SingleAction<TcpAcceptFailureArgs> value) {
    _onFailure = value;
  }

  public void setOnSuccess(final SingleAction<TcpAcceptSuccessArgs> value) {
    _onSuccess = value;
  }

  public void setState(final Object value) {
    _state = value;
  }

  /**
   * Sets only the state, so the callbacks must be assigned through their setters.
   */
  public TcpAcceptArgs(final Object state) {
    this.setState(state);
  }
}
