package fm.websync;

/** Data published on a channel. */
public class Publication extends BaseMessage {
	private String _channel;

	public String getChannel() { return _channel; }

	public void setChannel(String value) { _channel = value; }

	public Publication() {
	}
}
