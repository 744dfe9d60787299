/*
 * Wraps each data frame in a single marked RTP packet whose timestamp comes from getNextTimestamp
 * with samplesPerPacket; depacketizing returns the payload unchanged.
 */
package fm.icelink.webrtc;

import fm.Log;

import java.util.ArrayList;

public class BasicDataChannelPadep extends DataChannelPadep
{
  public byte[] depacketize(fm.icelink.RTPPacket packet)
  {
    return packet.getPayload();
  }

  public fm.icelink.RTPPacket[] packetize(byte[] encodedFrame, int samplesPerPacket)
  {
    try
    {
      ArrayList<fm.icelink.RTPPacket> returnVal = new ArrayList<fm.icelink.RTPPacket>();
      fm.icelink.RTPPacket rtpPacket = new fm.icelink.RTPPacket(encodedFrame);
      // Every packet is marked, since each frame becomes exactly one packet.
      rtpPacket.setMarker(true);
      rtpPacket.setTimestamp(super.getNextTimestamp(samplesPerPacket));
      returnVal.add(rtpPacket);
      return returnVal.toArray(new fm.icelink.RTPPacket[0]);
    }
    catch (Exception __ex)
    {
      Log.error("Could not packetize data frame.", __ex);
      // On failure the error is logged and null is returned instead of an array.
      return null;
    }
  }
}
