package fm;

import java.net.InetAddress;
import java.util.ArrayList;

///
/// Represents a DNS request to resolve hosts or IP addresses.
///
public class DnsRequest
{
    private String _name;
    private DoubleAction<String[], Object> _callback;
    private Object _state;

    ///
    /// Initializes a new instance of the <see cref="DnsRequest"/> class with the specified IP address or host name and returns the response on the specified callback with the state.
    ///
    public DnsRequest(String name, DoubleAction<String[], Object> callback, Object state)
    {
        _name = name;
        _callback = callback;
        _state = state;
    }

    ///
    /// Gets the name of the host or IP address.
    ///
    public String getName()
    {
        return _name;
    }

    ///
    /// Gets the callback to execute when the host resolution is finished.
    ///
    public DoubleAction<String[], Object> getCallback()
    {
        return _callback;
    }

    ///
    /// Gets the state to provide with the callback.
    ///
    public Object getState()
    {
        return _state;
    }

    ///
    /// Asynchronously resolves the IP address or host name on a managed thread and returns the response on the specified callback with the state.
    ///
    public void resolve()
    {
        new ManagedThread(new SingleAction<ManagedThread>()
        {
            @Override
            public void invoke(ManagedThread thread)
            {
                ArrayList<String> addresses = new ArrayList<String>();
                try
                {
                    for (InetAddress address : InetAddress.getAllByName(_name))
                    {
                        addresses.add(address.getHostAddress());
                    }
                }
                catch (Exception e)
                {
                    fm.Log.error(StringExtensions.format("Could not resolve DNS name '{0}'.", _name), e);
                }
                _callback.invoke(addresses.toArray(new String[addresses.size()]), _state);
            }
        }
        ).start();
    }
}
