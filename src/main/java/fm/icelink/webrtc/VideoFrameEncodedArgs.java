/*
 * A captured video frame after a peer's encoder ran over it: the captured buffer, the codec used
 * and the encoded frame it produced.
 */
package fm.icelink.webrtc;

public class VideoFrameEncodedArgs extends VideoFrameCapturedArgs
{
    private VideoCodec _codec;
    public VideoCodec getCodec()
    {
        return _codec;
    }
    public void setCodec(VideoCodec value)
    {
        _codec = value;
    }

    private byte[] _encodedFrame;
    public byte[] getEncodedFrame()
    {
        return _encodedFrame;
    }
    public void setEncodedFrame(byte[] value)
    {
        _encodedFrame = value;
    }
}
