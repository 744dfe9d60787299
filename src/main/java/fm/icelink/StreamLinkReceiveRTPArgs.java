package fm.icelink;

/**
 * Contains link arguments for the Stream.ReceiveRTP event.
 */
public class StreamLinkReceiveRTPArgs extends LinkReceiveRTPArgs {

}
