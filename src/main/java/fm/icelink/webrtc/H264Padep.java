/*
 * H.264 RTP payload helpers (RFC 6184) needed by the capture side: recognising a payload that
 * starts or carries an IDR frame.
 */
package fm.icelink.webrtc;

class H264Padep
{
    /**
     * True when the RTP payload holds an IDR slice (NAL type 5) or a sequence parameter set
     * (type 7), alone, in a STAP-A aggregate (type 24) or as the start of an FU-A fragment
     * (type 28).
     */
    public static boolean isKeyFrame(byte[] payload)
    {
        if (payload == null || payload.length < 1)
        {
            return false;
        }
        int type = payload[0] & 0x1F;
        if (type == 5 || type == 7)
        {
            return true;
        }
        if (type == 28)
        {
            if (payload.length < 2)
            {
                return false;
            }
            boolean start = (payload[1] & 0x80) != 0;
            int fragmentType = payload[1] & 0x1F;
            return start && (fragmentType == 5 || fragmentType == 7);
        }
        if (type == 24)
        {
            int index = 1;
            while (index + 2 < payload.length)
            {
                int size = ((payload[index] & 0xFF) << 8) | (payload[index + 1] & 0xFF);
                int nalType = payload[index + 2] & 0x1F;
                if (nalType == 5 || nalType == 7)
                {
                    return true;
                }
                index += 2 + size;
            }
        }
        return false;
    }
}
