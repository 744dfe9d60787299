package fm;

///
/// Provides functionality to defer code execution.
///
public class Deferrer
{
    ///
    /// Sleeps for the specified delay, then invokes the callback with the state.
    ///
    public static void defer(SingleAction<Object> callback, int useconds, Object state) throws Exception
    {
        ManagedThread.sleep(useconds);
        callback.invoke(state);
    }
}
