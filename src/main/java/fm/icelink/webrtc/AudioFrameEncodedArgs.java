/*
 * A captured audio frame after a peer's encoder ran over it: the captured buffer, the codec used
 * and the encoded frames it produced.
 */
package fm.icelink.webrtc;

public class AudioFrameEncodedArgs extends AudioFrameCapturedArgs
{
    private AudioCodec _codec;
    public AudioCodec getCodec()
    {
        return _codec;
    }
    public void setCodec(AudioCodec value)
    {
        _codec = value;
    }

    private byte[][] _encodedFrames;
    public byte[][] getEncodedFrames()
    {
        return _encodedFrames;
    }
    public void setEncodedFrames(byte[][] value)
    {
        _encodedFrames = value;
    }
}
