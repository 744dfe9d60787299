/*
 * Input for a connect operation: target address and port, a caller state object, an optional
 * timeout, and success, failure and completion callbacks typed to the connect output argument
 * classes.
 */
package fm;

public class TcpConnectArgs extends Dynamic {
  /**
   * The address and port are stored as given, with no format, null or range check.
   */
  private String _ipAddress;
  private SingleAction<TcpConnectCompleteArgs> _onComplete;
  private SingleAction<TcpConnectFailureArgs> _onFailure;
  private SingleAction<TcpConnectSuccessArgs> _onSuccess;
  private int _port;
  private Object _state;
  /**
   * Zero or negative means no timeout, as getWillTimeout shows.
   */
  private int _timeout;

  public String getIPAddress() {
    return _ipAddress;
  }

  public SingleAction<TcpConnectCompleteArgs> getOnComplete() {
    return _onComplete;
  }

  public SingleAction<TcpConnectFailureArgs> getOnFailure() {
    return _onFailure;
  }

  public SingleAction<TcpConnectSuccessArgs> getOnSuccess() {
    return _onSuccess;
  }

  public int getPort() {
    return _port;
  }

  public Object getState() {
    return _state;
  }

  public int getTimeout() {
    return _timeout;
  }

  /**
   * True only for a positive timeout: 5 gives true, while 0 or -1 gives false.
   */
  public boolean getWillTimeout() {
    return this.getTimeout() > 0;
  }

  public void setIPAddress(final String value) {
    _ipAddress = value;
  }

  public void setOnComplete(final SingleAction<TcpConnectCompleteArgs> value) {
    _onComplete = value;
  }

  public void setOnFailure(final SingleAction<TcpConnectFailureArgs> value) {
    _onFailure = value;
  }

  public void setOnSuccess(final SingleAction<TcpConnectSuccessArgs> value) {
    _onSuccess = value;
  }

  public void setPort(final int value) {
    _port = value;
  }

  public void setState(final Object value) {
    _state = value;
  }

  public void setTimeout(final int value) {
    _timeout = value;
  }

  /**
   * The callbacks are left null and must be assigned through the setters.
   */
  public TcpConnectArgs(final String ipAddress, final int port, final Object state, final int timeout) {
    this.setIPAddress(ipAddress);
    this.setPort(port);
    this.setState(state);
    this.setTimeout(timeout);
  }

  /**
   * Defaults the timeout to 0, so getWillTimeout returns false.
   */
  public TcpConnectArgs(final String ipAddress, final int port, final Object state) {
    this(ipAddress, port, state, 0);
  }
}
