/*
 * State of one reliable data channel on its SCTP stream: closed until opened, requested while
 * our DATA_CHANNEL_OPEN waits for its ACK, open once either side completed the handshake.
 */
package fm.icelink.webrtc;

enum ReliableChannelState
{
    Closed,
    Requested,
    Open
}
