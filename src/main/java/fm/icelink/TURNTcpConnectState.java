/*
 * Bundles a Connect request, a response message, the server event args and a callback taking a
 * STUNMessage; each field is a plain get/set pair with no checks and stays null until set.
 */
package fm.icelink;

import fm.SingleAction;

/**
 * What a TURN-TCP Connect request needs while the connection to the peer is being made.
 */
class TURNTcpConnectState
{
	private STUNConnectRequest _request;
	private STUNMessage _response;
	private ServerEventArgs _serverArgs;
	private SingleAction<STUNMessage> _callback;

	public STUNConnectRequest getRequest() { return _request; }
	public void setRequest(STUNConnectRequest value) { _request = value; }
	public STUNMessage getResponse() { return _response; }
	public void setResponse(STUNMessage value) { _response = value; }
	public ServerEventArgs getServerArgs() { return _serverArgs; }
	public void setServerArgs(ServerEventArgs value) { _serverArgs = value; }
	public SingleAction<STUNMessage> getCallback() { return _callback; }
	public void setCallback(SingleAction<STUNMessage> value) { _callback = value; }
}
