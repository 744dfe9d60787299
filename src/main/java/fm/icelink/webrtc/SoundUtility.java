/*
 * Reads and writes PCM samples in byte buffers: 16-bit signed and 32-bit float samples, both
 * little-endian, as the audio buffers carry them.
 */
package fm.icelink.webrtc;

class SoundUtility
{
    public static short readPcmShort(byte[] data, int index)
    {
        return (short)((data[index] & 0xFF) | (data[index + 1] << 8));
    }

    public static void writePcmShort(short value, byte[] data, int index)
    {
        data[index] = (byte)value;
        data[index + 1] = (byte)(value >> 8);
    }

    public static float readPcmFloat(byte[] data, int index)
    {
        int bits = (data[index] & 0xFF) | ((data[index + 1] & 0xFF) << 8) | ((data[index + 2] & 0xFF) << 16) | ((data[index + 3] & 0xFF) << 24);
        return Float.intBitsToFloat(bits);
    }

    public static void writePcmFloat(float value, byte[] data, int index)
    {
        int bits = Float.floatToIntBits(value);
        data[index] = (byte)bits;
        data[index + 1] = (byte)(bits >> 8);
        data[index + 2] = (byte)(bits >> 16);
        data[index + 3] = (byte)(bits >> 24);
    }
}
