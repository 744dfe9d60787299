package fm.icelink;

import fm.ArrayExtensions;
import fm.Dynamic;

import java.util.ArrayList;

/**
 * Collection of <see cref="Server"/> objects.
 * 
 */
public class ServerArray extends Dynamic
{
	private String __publicIPAddress;

	/**
	 * Gets which public IP address Interactive Connectivity Establishment
	 * (ICE) will advertise.
	 * 
	 */
	public String getPublicIPAddress()
	{
		return this.__publicIPAddress;
	}

	private Server[] __servers;

	/**
	 * Gets the <see cref="Server"/>s represented by this array.
	 * 
	 */
	public Server[] getServers()
	{
		return this.__servers;
	}

	private boolean __tcpEnabled;

	/**
	 * Gets whether the servers will accept TCP connections.
	 * 
	 */
	public boolean getTcpEnabled()
	{
		return this.__tcpEnabled;
	}

	/**
	 * Creates a new STUN server. 
	 * 
	 */
	public ServerArray()
	{
		this(false);
	}

	/**
	 * Creates a new STUN server with an optional TCP connection.
	 * 
	 * @param tcpEnabled Whether the servers will accept TCP connections.
	 */
	public ServerArray(boolean tcpEnabled)
	{
		this.__tcpEnabled = tcpEnabled;
	}

	/**
	 * Sets which public IP address Interactive Connectivity Establishment
	 * (ICE) will advertise.
	 * 
	 */
	public void setPublicIPAddress(String value)
	{
		this.__publicIPAddress = value;
		if (this.__servers != null)
		{
			for (Server server : this.__servers)
			{
				server.setPublicIPAddress(value);
			}
		}
	}

	/**
	 * Starts the STUN server.
	 * 
	 * @param ipAddresses The local IP addresses to bind to.
	 * @param port The local port.
	 */
	public void start(String[] ipAddresses, int port)
		 throws Exception, STUNUnauthorizedException, STUNStaleNonceException, STUNAllocationMismatchException, STUNBadRequestException, STUNUnsupportedTransportProtocolException, STUNWrongCredentialsException, STUNConnectionAlreadyExistsException  
	{
		// foreach ip address in the array
		java.util.ArrayList<Server> servers = new java.util.ArrayList<Server>();
		try
		{
			for (String ipAddress : ipAddresses)
			{
				Server server = new Server(this.getTcpEnabled());
				server.setPublicIPAddress(this.getPublicIPAddress());
				server.start(ipAddress, port);
				servers.add(server);
			}
		}
		catch (Exception ex)
		{
			for (Server started : servers)
			{
				started.stop();
			}
			throw ex;
		}
		this.__servers = servers.toArray(new Server[0]);
	}

	/**
	 * Starts the STUN server.
	 * 
	 * @param ipAddresses The local IP addresses to bind to.
	 */
	public void start(String[] ipAddresses)
		 throws Exception, STUNUnauthorizedException, STUNStaleNonceException, STUNAllocationMismatchException, STUNBadRequestException, STUNUnsupportedTransportProtocolException, STUNWrongCredentialsException, STUNConnectionAlreadyExistsException  
	{
		this.start(ipAddresses, 3478);
	}

	/**
	 * Starts the STUN server. All available local
	 * IP addresses will be used.
	 * 
	 */
	public void start()
		 throws Exception, STUNUnauthorizedException, STUNStaleNonceException, STUNAllocationMismatchException, STUNBadRequestException, STUNUnsupportedTransportProtocolException, STUNWrongCredentialsException, STUNConnectionAlreadyExistsException  
	{
		String[] localIPAddresses = LocalNetwork.getIPAddresses(false, true);
		if (localIPAddresses == null || fm.ArrayExtensions.getLength(localIPAddresses) == 0)
		{
			throw new Exception("Local IP address could not be determined.");
		}
		this.start(localIPAddresses);
	}

	/**
	 * Stops the STUN server.
	 * 
	 */
	public void stop()
	{
		Server[] servers = this.getServers();
		if (servers != null)
		{
			for (Server server : servers)
			{
				server.stop();
			}
		}
		this.__servers = null;
	}
}
