/*
 * Completion result of an accept, carrying only the inherited socket and state.
 */
package fm;

public class TcpAcceptCompleteArgs extends TcpOutputArgs {
  public TcpAcceptCompleteArgs() {
    super();
  }
}
