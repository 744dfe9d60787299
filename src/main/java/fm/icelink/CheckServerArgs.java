package fm.icelink;

import fm.Dynamic;
import fm.Global;
import fm.SingleAction;

/**
* Class representing the arguments for a server check.
*/
public class CheckServerArgs extends Dynamic
{
    /**
     * Initializes a new instance.
     * @param serverIPAddress Server IP Address.
     * @param serverPort Server Port.
     */
    public CheckServerArgs(String serverIPAddress, int serverPort)
    {
        super();

        this.setServerIPAddress(serverIPAddress);
        this.setServerPort(serverPort);
        this.setTimeout(5000);
    }

    private SingleAction<CheckServerFailureArgs> _onFailure;

    private SingleAction<CheckServerSuccessArgs> _onSuccess;

    private int _serverPort;

    private String _relayPassword;

    private String _relayRealm;

    private String _relayUsername;

    private String _serverIPAddress;

    private int _timeout;

    /**
     * Gets a value indicating whether the server uses IPv6.
     * @returns A value indicating whether the server uses IPv6.
     */
    public boolean getIpv6()
    {
        String serverIPAddress = this.getServerIPAddress();

        if (fm.StringExtensions.isNullOrEmpty(serverIPAddress))
        {
            return false;
        }

        return Global.equals(LocalNetwork.getAddressType(serverIPAddress), AddressType.IPv6);
    }

    /**
     * Gets the server check failure callback.
     * @returns The server check failure callback.
     */
    public SingleAction<CheckServerFailureArgs> getOnFailure()
    {
        return this._onFailure;
    }

    /**
     * Gets the server check success callback.
     * @returns The server check success callback.
     */
    public SingleAction<CheckServerSuccessArgs> getOnSuccess()
    {
        return this._onSuccess;
    }

    /**
     * Gets the TURN server password.
     * @returns The TURN server password.
     */
    public String getRelayPassword()
    {
        return this._relayPassword;
    }

    /**
     * Gets the TURN server realm.
     * @returns The TURN server realm.
     */
    public String getRelayRealm()
    {
        return this._relayRealm;
    }

    /**
     * Gets the TURN server username.
     * @returns The TURN server username.
     */
    public String getRelayUsername()
    {
        return this._relayUsername;
    }

    /**
     * Gets the server IP address.
     * @returns The server IP address.
     */
    public String getServerIPAddress()
    {
        return this._serverIPAddress;
    }

    /**
     * Gets the server port.
     * @returns The server port.
     */
    public int getServerPort()
    {
        return this._serverPort;
    }

    /**
     * Gets the timeout (in milliseconds).
     * @returns The timeout (in milliseconds).
     */
    public int getTimeout()
    {
        return this._timeout;
    }

    /**
     * Sets the server check failure callback.
     * @param value The server check failure callback.
     */
    public void setOnFailure(SingleAction<CheckServerFailureArgs> value)
    {
        this._onFailure = value;
    }

    /**
     * Sets the server check success callback.
     * @param value The server check success callback.
     */
    public void setOnSuccess(SingleAction<CheckServerSuccessArgs> value)
    {
        this._onSuccess = value;
    }

    /**
     * Sets the TURN server password.
     * @param value The TURN server password.
     */
    public void setRelayPassword(String value)
    {
        this._relayPassword = value;
    }

    /**
     * Sets the TURN server realm.
     * @param value The TURN server realm.
     */
    public void setRelayRealm(String value)
    {
        this._relayRealm = value;
    }

    /**
     * Sets the TURN server username.
     * @param value The TURN server username.
     */
    public void setRelayUsername(String value)
    {
        this._relayUsername = value;
    }

    /**
     * Sets the server IP address.
     * @param value The server IP address.
     */
    public void setServerIPAddress(String value)
    {
        this._serverIPAddress = value;
    }

    /**
     * Sets the server port.
     * @param value The server port.
     */
    public void setServerPort(int value)
    {
        this._serverPort = value;
    }

    /**
     * Sets the timeout (in milliseconds).
     * @param value The timeout (in milliseconds).
     */
    public void setTimeout(int value)
    {
        this._timeout = value;
    }

}
