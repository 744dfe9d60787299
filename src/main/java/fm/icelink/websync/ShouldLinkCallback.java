/*
 * Link-decision callback whose default invoke approves every link by returning true.
 */
package fm.icelink.websync;

public class ShouldLinkCallback
{
	public boolean invoke(ShouldLinkArgs e)
	{
		return true;
	}
}
