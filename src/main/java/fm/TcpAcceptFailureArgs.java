/*
 * Failure result of an accept, which adds the exception that occurred to the inherited socket and
 * state.
 */
package fm;

public class TcpAcceptFailureArgs extends TcpOutputArgs {
  private Exception _exception;

  public Exception getException() {
    return _exception;
  }

  public void setException(final Exception value) {
    _exception = value;
  }

  public TcpAcceptFailureArgs() {
    super();
  }
}
