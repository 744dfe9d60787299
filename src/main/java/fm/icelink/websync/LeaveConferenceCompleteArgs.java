/*
 * Result of a completed leave, adding nothing to its base type.
 */
package fm.icelink.websync;

import fm.websync.BaseCompleteArgs;

public class LeaveConferenceCompleteArgs extends BaseCompleteArgs
{
}
