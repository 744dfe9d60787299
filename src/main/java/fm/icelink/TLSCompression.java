/*
 * Declares compress and decompress as byte-array-in, byte-array-out operations that each concrete
 * compression scheme must supply.
 */
package fm.icelink;

abstract class TLSCompression
{
    protected TLSCompression() { }

    public abstract byte[] compress(byte[] data);

    public abstract byte[] decompress(byte[] data);
}
