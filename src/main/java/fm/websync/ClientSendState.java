package fm.websync;

import java.util.HashMap;

/** The requests sent together, by message ID, and whether they are a stream request. */
class ClientSendState {
	private ClientRequest[] _requests;
	private HashMap<String, ClientRequest> _requestMapping;
	private boolean _isStream;

	public ClientRequest[] getRequests() { return _requests; }

	public void setRequests(ClientRequest[] value) { _requests = value; }

	public HashMap<String, ClientRequest> getRequestMapping() { return _requestMapping; }

	public void setRequestMapping(HashMap<String, ClientRequest> value) { _requestMapping = value; }

	public boolean getIsStream() { return _isStream; }

	public void setIsStream(boolean value) { _isStream = value; }
}
