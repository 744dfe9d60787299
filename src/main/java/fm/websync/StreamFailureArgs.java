package fm.websync;

/**
* Represents the data for the <tt>stream-failure</tt> event.  This event is raised when a stream fails.
*
*/
public class StreamFailureArgs extends BaseFailureArgs
{
	private ConnectArgs _connectArgs;
	public ConnectArgs getConnectArgs()
	{
		return _connectArgs;
	}

	public void setConnectArgs(ConnectArgs value)
	{
		_connectArgs = value;
	}
}
