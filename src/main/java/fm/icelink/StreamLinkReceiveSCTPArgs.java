package fm.icelink;

/**
 * Contains link arguments for the Stream.ReceiveSCTP event.
 */
public class StreamLinkReceiveSCTPArgs extends LinkReceiveSCTPArgs {

}
