package fm.icelink;

/**
 * The security parameters of a TLS connection (RFC 5246 section 6.1): the connection end, the
 * cipher suite and compression method, the master secret and both randoms.
 */
class TLSSecurityParameters
{
    private int _entity;
    private int _cipherSuite;
    private short _compressionAlgorithm;
    private byte[] _masterSecret;
    private byte[] _clientRandom;
    private byte[] _serverRandom;

    /**
     * Gets the connection end (see TLSConnectionEnd).
     */
    public int getEntity() { return _entity; }
    public void setEntity(int value) { _entity = value; }

    public int getCipherSuite() { return _cipherSuite; }
    public void setCipherSuite(int value) { _cipherSuite = value; }

    public short getCompressionAlgorithm() { return _compressionAlgorithm; }
    public void setCompressionAlgorithm(short value) { _compressionAlgorithm = value; }

    public byte[] getMasterSecret() { return _masterSecret; }
    public void setMasterSecret(byte[] value) { _masterSecret = value; }

    public byte[] getClientRandom() { return _clientRandom; }
    public void setClientRandom(byte[] value) { _clientRandom = value; }

    public byte[] getServerRandom() { return _serverRandom; }
    public void setServerRandom(byte[] value) { _serverRandom = value; }
}
