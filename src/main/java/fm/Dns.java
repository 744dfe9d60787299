package fm;

///
/// Represents a DNS resolver class that resolves a host into one or more IP addresses.
///
public abstract class Dns
{
    ///
    /// Converts a host or IP address into an array of IP addresses.
    ///
    public static void resolve(String host, DoubleAction<String[], Object> callback, Object state)
    {
        try
        {
            new DnsRequest(host, callback, state).resolve();
        }
        catch (Exception e)
        {
            fm.Log.error(StringExtensions.format("Could not resolve DNS name '{0}'.", host), e);
            callback.invoke(new String[0], state);
        }
    }
}
