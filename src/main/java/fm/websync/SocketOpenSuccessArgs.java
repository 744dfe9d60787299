/*
 * Payload with dynamic properties for a successful socket open; it adds no fields of its own.
 */
package fm.websync;

import fm.Dynamic;

public class SocketOpenSuccessArgs extends Dynamic
{
	public SocketOpenSuccessArgs()
	{
		super();
	}
}
