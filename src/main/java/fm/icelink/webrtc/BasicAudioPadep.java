/*
 * Maps each encoded audio frame to exactly one RTP packet, and back to the packet's payload.
 */
package fm.icelink.webrtc;

import fm.Log;

import java.util.ArrayList;

public class BasicAudioPadep extends AudioPadep
{
  public byte[] depacketize(fm.icelink.RTPPacket packet)
  {
    return packet.getPayload();
  }

  /**
   * Delegates with marker false.
   */
  public fm.icelink.RTPPacket[] packetize(byte[] encodedFrame, int samplesPerPacket, int size)
  {
    return packetize(encodedFrame, samplesPerPacket, size, false);
  }

  public fm.icelink.RTPPacket[] packetize(byte[] encodedFrame, int samplesPerPacket, int size, boolean marker)
  {
    try
    {
      ArrayList<fm.icelink.RTPPacket> returnVal = new ArrayList<fm.icelink.RTPPacket>();
      fm.icelink.RTPPacket rtpPacket = new fm.icelink.RTPPacket(encodedFrame);
      // The packet's marker bit is always cleared; the marker argument only goes to
      // getNextTimestamp, together with the sample count and size.
      rtpPacket.setMarker(false);
      rtpPacket.setTimestamp(super.getNextTimestamp(samplesPerPacket, size, marker));
      returnVal.add(rtpPacket);
      return returnVal.toArray(new fm.icelink.RTPPacket[0]);
    }
    catch (Exception __ex)
    {
      Log.error("Could not packetize audio frame.", __ex);
      // Failures are logged and reported as null, not thrown.
      return null;
    }
  }
}
