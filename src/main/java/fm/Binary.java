package fm;

/**
 * Reads and writes unsigned integers as bytes, in network (big-endian) or little-endian order.
 */
public class Binary
{
    /**
     * Reads an unsigned 32-bit value at an index.
     */
    public static long fromBytes32(byte[] bytes, int index, boolean littleEndian)
    {
        long value = 0;
        for (int i = 0; i < 4; i++)
        {
            int b = bytes[index + (littleEndian ? 3 - i : i)] & 0xFF;
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * Writes a 64-bit value as 8 bytes.
     */
    public static byte[] toBytes64(long value, boolean littleEndian)
    {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++)
        {
            bytes[littleEndian ? i : 7 - i] = (byte)(value >>> (8 * i));
        }
        return bytes;
    }
}
