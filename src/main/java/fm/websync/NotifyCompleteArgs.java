/*
 * Arguments for a notify completion callback; this class adds no members to its base.
 */
package fm.websync;

public class NotifyCompleteArgs extends BaseCompleteArgs
{
}
