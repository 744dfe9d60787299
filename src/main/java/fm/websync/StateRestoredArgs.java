package fm.websync;

/**
* Represents the data for the <tt>state-restored</tt> event.  This event is raised after an automatic reconnect occurs and the client's state has been restored based on its successful authentication and authorization.
* <p>
* Some clients will have their state automatically restored (subscriptions and bound records) after an automatic reconnect occurs.  The {@link StateRestoredArgs } object is raised after the handshake process completes, and all automatic requests have finished.  This does not include any requests initiated via the {@link StateRestoredArgs#getClient() } object; you must invoke those using the <tt>stateRestored</tt> event or your own methods.
* </p>
*/
public class StateRestoredArgs extends BaseSuccessArgs
{
}
