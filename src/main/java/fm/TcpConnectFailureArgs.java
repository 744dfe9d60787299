/*
 * Failure result of a connect, which adds the exception, a timed-out flag and the timeout value to
 * the inherited socket and state.
 */
package fm;

public class TcpConnectFailureArgs extends TcpOutputArgs {
  private Exception _exception;
  /**
   * Set independently of _timeout, since nothing here ties the two together.
   */
  private boolean _timedOut;
  private int _timeout;

  public Exception getException() {
    return _exception;
  }

  public boolean getTimedOut() {
    return _timedOut;
  }

  public int getTimeout() {
    return _timeout;
  }

  public void setException(final Exception value) {
    _exception = value;
  }

  public void setTimedOut(final boolean value) {
    _timedOut = value;
  }

  public void setTimeout(final int value) {
    _timeout = value;
  }

  public TcpConnectFailureArgs() {
    super();
  }
}
