package fm.websync;

import fm.Dynamic;

/** Base of the arguments of the client-wide events raised around each request. */
public abstract class BaseClientEventArgs extends Dynamic {
	private Client _client;

	public Client getClient() { return _client; }

	public void setClient(Client value) { _client = value; }

	protected BaseClientEventArgs() {
	}
}
