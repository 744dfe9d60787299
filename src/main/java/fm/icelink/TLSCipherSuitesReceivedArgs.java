/*
 * Carries an array of cipher suite codes; the setter stores the caller's array itself, so later
 * changes to that array show through the getter.
 */
package fm.icelink;

class TLSCipherSuitesReceivedArgs
{
    public int[] getCipherSuites()
    {
        return _cipherSuites;
    }

    public void setCipherSuites(int[] value)
    {
        _cipherSuites = value;
    }
    private int[] _cipherSuites;

    public TLSCipherSuitesReceivedArgs() { }
}
