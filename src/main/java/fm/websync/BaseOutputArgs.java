package fm.websync;

import fm.NullableDate;

/**
 * Base of the arguments the client passes to callbacks: the client and the server's timestamp.
 */
public abstract class BaseOutputArgs extends Extensible {
	private Client _client;
	private NullableDate _timestamp = new NullableDate();

	public Client getClient() { return _client; }

	public void setClient(Client value) { _client = value; }

	/** When the server handled the request, if it said. */
	public NullableDate getTimestamp() { return _timestamp; }

	public void setTimestamp(NullableDate value) { _timestamp = (value == null) ? new NullableDate() : value; }

	protected BaseOutputArgs() {
	}
}
