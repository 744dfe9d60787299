/*
 * Kind of packet masks used for ULP FEC (RFC 5109): random masks spread protection evenly,
 * bursty masks protect runs of consecutive packets.
 */
package fm.icelink.webrtc;

public enum FecMaskType
{
    Random,
    Bursty
}
