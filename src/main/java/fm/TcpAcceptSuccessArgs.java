/*
 * Success result of an accept, which adds an accepted socket kept separate from the inherited
 * socket field.
 */
package fm;

public class TcpAcceptSuccessArgs extends TcpOutputArgs {
  private TcpSocket _acceptSocket;

  public TcpSocket getAcceptSocket() {
    return _acceptSocket;
  }

  public void setAcceptSocket(final TcpSocket value) {
    _acceptSocket = value;
  }

  public TcpAcceptSuccessArgs() {
    super();
  }
}
