/*
 * Carries an array of compression method codes; the setter keeps the caller's array itself, not a
 * copy.
 */
package fm.icelink;

class TLSCompressionMethodsReceivedArgs
{
    public int[] getCompressionMethods()
    {
        return _compressionMethods;
    }

    public void setCompressionMethods(int[] value)
    {
        _compressionMethods = value;
    }
    private int[] _compressionMethods;

    public TLSCompressionMethodsReceivedArgs() { }
}
