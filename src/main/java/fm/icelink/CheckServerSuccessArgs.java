package fm.icelink;

/**
 * Arguments for a server check that got an answer.
 */
public class CheckServerSuccessArgs extends fm.Dynamic
{
	private CheckServerArgs _args;
	private String _publicIPAddress;
	private int _publicPort;
	private boolean _relayed;

	public CheckServerSuccessArgs()
	{
	}

	/**
	 * Gets the arguments the check was started with.
	 */
	public CheckServerArgs getArgs() { return _args; }
	void setArgs(CheckServerArgs value) { _args = value; }

	/**
	 * Gets the public (server-reflexive) IP address the server saw.
	 */
	public String getPublicIPAddress() { return _publicIPAddress; }
	void setPublicIPAddress(String value) { _publicIPAddress = value; }

	public int getPublicPort() { return _publicPort; }
	void setPublicPort(int value) { _publicPort = value; }

	/**
	 * Gets whether a TURN allocation was also made with the relay credentials.
	 */
	public boolean getRelayed() { return _relayed; }
	void setRelayed(boolean value) { _relayed = value; }
}
