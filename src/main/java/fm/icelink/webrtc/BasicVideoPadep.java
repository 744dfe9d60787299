/*
 * Wraps each encoded video frame whole in one marked RTP packet timed by getNextTimestamp, and
 * depacketizes by returning the payload as the frame.
 */
package fm.icelink.webrtc;

import fm.Log;

import java.util.ArrayList;

public class BasicVideoPadep extends VideoPadep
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
      // Large frames are not split, so each packet carries a complete frame and is always marked.
      rtpPacket.setMarker(true);
      rtpPacket.setTimestamp(super.getNextTimestamp(samplesPerPacket));
      returnVal.add(rtpPacket);
      return returnVal.toArray(new fm.icelink.RTPPacket[0]);
    }
    catch (Exception __ex)
    {
      Log.error("Could not packetize video frame.", __ex);
      // Errors are logged and turned into a null result.
      return null;
    }
  }
}
