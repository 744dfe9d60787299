/*
 * Failure result of a send, which adds a byte buffer, the exception, a timed-out flag and the
 * timeout value to the inherited socket and state.
 */
package fm;

public class TcpSendFailureArgs extends TcpOutputArgs {
  private byte[] _buffer;
  private Exception _exception;
  /**
   * Set independently of _timeout, since nothing here ties the two together.
   */
  private boolean _timedOut;
  private int _timeout;

  public byte[] getBuffer() {
    return _buffer;
  }

  public Exception getException() {
    return _exception;
  }

  public boolean getTimedOut() {
    return _timedOut;
  }

  public int getTimeout() {
    return _timeout;
  }

  public void setBuffer(final byte[] value) {
    _buffer = value;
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

  public TcpSendFailureArgs() {
    super();
  }
}
