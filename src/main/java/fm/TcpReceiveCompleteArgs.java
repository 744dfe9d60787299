/*
 * Completion result of a receive, which adds the timeout value to the inherited socket and state.
 */
package fm;

public class TcpReceiveCompleteArgs extends TcpOutputArgs {
  private int _timeout;

  public int getTimeout() {
    return _timeout;
  }

  public void setTimeout(final int value) {
    _timeout = value;
  }

  public TcpReceiveCompleteArgs() {
    super();
  }
}
