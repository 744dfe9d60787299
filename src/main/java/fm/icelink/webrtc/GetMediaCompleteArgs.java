/*
 * Raised after a user media request has ended, whether it succeeded or failed.
 */
package fm.icelink.webrtc;

public class GetMediaCompleteArgs extends BaseMediaArgs
{
}
