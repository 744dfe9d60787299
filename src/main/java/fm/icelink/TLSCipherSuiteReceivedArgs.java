/*
 * Carries a single cipher suite code, an int from the TLSCipherSuite table, through a plain getter
 * and setter.
 */
package fm.icelink;

class TLSCipherSuiteReceivedArgs
{
    public int getCipherSuite()
    {
        return _cipherSuite;
    }

    public void setCipherSuite(int value)
    {
        _cipherSuite = value;
    }
    private int _cipherSuite;

    public TLSCipherSuiteReceivedArgs() { }
}
