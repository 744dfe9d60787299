/*
 * Carries one compression method code, an int from TLSCompressionMethod, through a plain getter
 * and setter.
 */
package fm.icelink;

class TLSCompressionMethodReceivedArgs
{
    public int getCompressionMethod()
    {
        return _compressionMethod;
    }

    public void setCompressionMethod(int value)
    {
        _compressionMethod = value;
    }
    private int _compressionMethod;

    public TLSCompressionMethodReceivedArgs() { }
}
