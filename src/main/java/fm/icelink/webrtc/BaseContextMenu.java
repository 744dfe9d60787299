/*
 * Abstract subclass of Dynamic with only an empty protected constructor, so it is never
 * instantiated directly.
 */
package fm.icelink.webrtc;

import fm.Dynamic;

public abstract class BaseContextMenu extends Dynamic
{
    protected BaseContextMenu()
    {
        // do nothing
    }
}
