/*
 * Abstract base of every TCP result argument class, holding the socket and caller state that they
 * all share.
 */
package fm;

public abstract class TcpOutputArgs extends Dynamic {
  private TcpSocket _socket;
  private Object _state;

  public TcpSocket getSocket() {
    return _socket;
  }

  public Object getState() {
    return _state;
  }

  public void setSocket(final TcpSocket value) {
    _socket = value;
  }

  public void setState(final Object value) {
    _state = value;
  }

  /**
   * Protected, so only subclasses can create instances.
   */
  protected TcpOutputArgs() {
  }
}
