package fm.icelink;

import fm.ByteCollection;

/**
 * SLI is an RTCP feedback message sent by receivers to signal the loss of
 * one or more macroblocks (or slices in H.264 parlance).
 */
public class RTCPSliceLossIndication {
    /**
     * @param value RTCPSliceLossIndication instance.
     * @return Payload bytes.
     */
    public static byte[] getBytes(RTCPSliceLossIndication value) {
        if (value == null) {
            return new byte[0];
        }

        ByteCollection payload = new ByteCollection();

        return payload.toArray();
    }

    /**
     * @return Payload bytes.
     */
    public byte[] getBytes() {
        return RTCPSliceLossIndication.getBytes(this);
    }

    /**
     * Parses a RTCPSliceLossIndication instance from a byte array.
     * @param payload Payload bytes.
     * @return RTCPSliceLossIndication instance.
     */
    public static RTCPSliceLossIndication parseBytes(byte[] payload) {
        RTCPSliceLossIndication sli = null;


        return sli;
    }
}
