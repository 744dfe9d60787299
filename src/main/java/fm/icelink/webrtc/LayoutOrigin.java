/*
 * Corner of the layout area from which frame coordinates are measured.
 */
package fm.icelink.webrtc;

public enum LayoutOrigin
{
    TopLeft,
    TopRight,
    BottomRight,
    BottomLeft
}
