/*
 * Success result of a send, which adds a byte buffer and the timeout value to the inherited socket
 * and state.
 */
package fm;

public class TcpSendSuccessArgs extends TcpOutputArgs {
  private byte[] _buffer;
  private int _timeout;

  public byte[] getBuffer() {
    return _buffer;
  }

  public int getTimeout() {
    return _timeout;
  }

  public void setBuffer(final byte[] value) {
    _buffer = value;
  }

  public void setTimeout(final int value) {
    _timeout = value;
  }

  public TcpSendSuccessArgs() {
    super();
  }
}
