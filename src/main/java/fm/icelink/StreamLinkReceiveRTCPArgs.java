package fm.icelink;

/**
 * Contains link arguments for the Stream.ReceiveRTCP event.
 */
public class StreamLinkReceiveRTCPArgs extends LinkReceiveRTCPArgs {

}
