/*
 * How local and remote videos share the layout area: the local video floats over the remotes,
 * the remotes float over the local video, or all sit side by side in blocks.
 */
package fm.icelink.webrtc;

public enum LayoutMode
{
    FloatLocal,
    FloatRemote,
    Block
}
