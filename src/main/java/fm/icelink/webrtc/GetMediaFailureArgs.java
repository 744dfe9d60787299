/*
 * Raised when a user media request failed, with the exception that stopped it.
 */
package fm.icelink.webrtc;

public class GetMediaFailureArgs extends BaseMediaArgs
{
    private Exception _exception;
    public Exception getException()
    {
        return _exception;
    }
    public void setException(Exception value)
    {
        _exception = value;
    }
}
