package fm;

/** Passed when a WebSocket has been opened. */
public class WebSocketOpenSuccessArgs extends Dynamic {
}
