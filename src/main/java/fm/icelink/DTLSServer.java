/*
 * Runs the server side of a DTLS handshake over datagrams other code carries, reusing DTLSClient's
 * Transport, cipher suite mapping, signer, fingerprint check and SCTP reader. open sets the sender
 * and blocks in accept while another thread feeds incoming datagrams to receive. The inner Server
 * sets its version range from the min and max settings and signs with the local certificate. It
 * requests a client certificate and checks it against the SDP fingerprint. processClientExtensions
 * picks a use_srtp profile that getServerExtensions then echoes, and for RTP the keying material
 * is exported once the handshake completes.
 */
package fm.icelink;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;

import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.ClientCertificateType;
import org.bouncycastle.tls.DTLSServerProtocol;
import org.bouncycastle.tls.DTLSTransport;
import org.bouncycastle.tls.DefaultTlsServer;
import org.bouncycastle.tls.ExporterLabel;
import org.bouncycastle.tls.TlsCredentialedSigner;
import org.bouncycastle.tls.TlsExtensionsUtils;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsSRTPUtils;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.UseSRTPData;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import fm.DoubleAction;
import fm.IntegerHolder;
import fm.SingleAction;

/**
 * The server (passive) side of a DTLS handshake (RFC 6347) over an ICE component, for DTLS-SRTP
 * (RFC 5764) and for SCTP over DTLS. It requests the client's certificate, which must match the
 * fingerprint from SDP, and picks the first SRTP protection profile the client offers that it
 * supports.
 */
public class DTLSServer
{
    private Certificate _certificate;
    private CipherSuite[] _cipherSuites;
    private ProtocolVersion _serverMinVersion;
    private ProtocolVersion _serverMaxVersion;
    private String _remoteFingerprintAlgorithm;
    private String _remoteFingerprint;
    private StreamProtocol _protocol;
    private SingleAction<byte[]> _onRemoteCertificate;
    private int[] _supportedSrtpProtectionProfiles;
    private DoubleAction<byte[], IntegerHolder> _sctpReceiveCallback;

    /**
     * The same queue-and-sender datagram path the client side uses.
     */
    private final DTLSClient.Transport _transport = new DTLSClient.Transport();
    /**
     * Volatile because open writes it on the handshake thread while send and close read it from
     * others.
     */
    private volatile DTLSTransport _dtlsTransport;
    /**
     * 0 until processClientExtensions finds a profile both sides support; getServerExtensions
     * reads it to decide whether to answer use_srtp.
     */
    private int _selectedSrtpProtectionProfile;
    private byte[] _keyingMaterial;

    public DTLSServer(Certificate certificate, CipherSuite[] cipherSuites, ProtocolVersion serverMinVersion, ProtocolVersion serverMaxVersion, String remoteFingerprintAlgorithm, String remoteFingerprint, StreamProtocol protocol, SingleAction<byte[]> onRemoteCertificate)
    {
        _certificate = certificate;
        _cipherSuites = cipherSuites;
        _serverMinVersion = serverMinVersion;
        _serverMaxVersion = serverMaxVersion;
        _remoteFingerprintAlgorithm = remoteFingerprintAlgorithm;
        _remoteFingerprint = remoteFingerprint;
        _protocol = protocol;
        _onRemoteCertificate = onRemoteCertificate;
    }

    /**
     * Sets the SRTP protection profiles this side supports, in order of preference.
     */
    public void setSupportedSrtpProtectionProfiles(int[] value)
    {
        _supportedSrtpProtectionProfiles = value;
    }

    /**
     * Sets the callback that receives each application data record (an SCTP packet) and its length.
     */
    public void setSctpReceiveCallback(DoubleAction<byte[], IntegerHolder> value)
    {
        _sctpReceiveCallback = value;
    }

    /**
     * Gets the SRTP protection profile selected for the client.
     */
    public int getSelectedSrtpProtectionProfile()
    {
        return _selectedSrtpProtectionProfile;
    }

    /**
     * Gets the 60 bytes of DTLS-SRTP keying material: client key, server key, client salt, server salt.
     */
    public byte[] getKeyingMaterial()
    {
        return _keyingMaterial;
    }

    /**
     * Waits for a client and runs the handshake, sending datagrams through sender; blocks until it
     * completes. Returns whether it succeeded.
     */
    public boolean open(SingleAction<byte[]> sender) throws Exception
    {
        _transport.setSender(sender);
        Server server = new Server(new BcTlsCrypto(new SecureRandom()));
        // Blocks until a client completes the handshake; datagrams must arrive through receive
        // from another thread meanwhile, and failure comes out as an exception, so true is
        // returned whenever accept returns.
        _dtlsTransport = new DTLSServerProtocol().accept(server, _transport);
        DTLSClient.startReceiving(_dtlsTransport, _protocol, _sctpReceiveCallback, _transport);
        return true;
    }

    /**
     * Hands a datagram received from the peer to the handshake or the record layer.
     */
    public void receive(byte[] buffer)
    {
        _transport.enqueue(buffer);
    }

    /**
     * Sends application data (an SCTP packet) over the established connection.
     */
    public void send(byte[] buffer) throws Exception
    {
        // Read once so a concurrent close cannot null it between the check and the send.
        DTLSTransport dtlsTransport = _dtlsTransport;
        if (dtlsTransport == null)
        {
            throw new Exception("DTLS connection is not established.");
        }
        dtlsTransport.send(buffer, 0, buffer.length);
    }

    /**
     * Closes the connection.
     */
    public void close() throws Exception
    {
        DTLSTransport dtlsTransport = _dtlsTransport;
        _dtlsTransport = null;
        if (dtlsTransport != null)
        {
            dtlsTransport.close();
        }
        // Closing DTLS before marking the transport closed lets any final record still leave
        // through Transport.send.
        _transport.setClosed();
    }

    private class Server extends DefaultTlsServer
    {
        Server(BcTlsCrypto crypto)
        {
            super(crypto);
        }

        protected org.bouncycastle.tls.ProtocolVersion[] getSupportedVersions()
        {
            // A max of Dtls10 caps at DTLS 1.0, otherwise 1.2; a min of Dtls12 floors at 1.2,
            // otherwise 1.0; e.g. min Dtls10 with max Dtls12 gives 1.2 down to 1.0.
            org.bouncycastle.tls.ProtocolVersion max = (_serverMaxVersion == ProtocolVersion.Dtls10) ? org.bouncycastle.tls.ProtocolVersion.DTLSv10 : org.bouncycastle.tls.ProtocolVersion.DTLSv12;
            org.bouncycastle.tls.ProtocolVersion min = (_serverMinVersion == ProtocolVersion.Dtls12) ? org.bouncycastle.tls.ProtocolVersion.DTLSv12 : org.bouncycastle.tls.ProtocolVersion.DTLSv10;
            return max.downTo(min);
        }

        protected int[] getSupportedCipherSuites()
        {
            return TlsUtils.getSupportedCipherSuites(getCrypto(), DTLSClient.toCipherSuites(_cipherSuites));
        }

        public int getHandshakeTimeoutMillis()
        {
            return DTLSClient.HandshakeTimeoutMillis;
        }

        protected TlsCredentialedSigner getECDSASignerCredentials() throws IOException
        {
            // The ECDHE_ECDSA suites call for ECDSA credentials, which the local self-signed
            // certificate and its key provide.
            return DTLSClient.createSigner(context, (BcTlsCrypto)getCrypto(), _certificate);
        }

        public void processClientExtensions(Hashtable clientExtensions) throws IOException
        {
            super.processClientExtensions(clientExtensions);
            UseSRTPData useSrtp = (clientExtensions == null) ? null : TlsSRTPUtils.getUseSRTPExtension(clientExtensions);
            // Without a use_srtp offer or a configured list nothing is selected and the profile
            // stays 0.
            if (useSrtp != null && _supportedSrtpProtectionProfiles != null)
            {
                for (int offered : useSrtp.getProtectionProfiles())
                {
                    for (int supported : _supportedSrtpProtectionProfiles)
                    {
                        // The client's order decides: the outer loop walks its offers and the 0
                        // check keeps the first match; e.g. offers {2, 1} against supported {1, 2}
                        // select 2.
                        if (offered == supported && _selectedSrtpProtectionProfile == 0)
                        {
                            _selectedSrtpProtectionProfile = offered;
                        }
                    }
                }
            }
        }

        public Hashtable getServerExtensions() throws IOException
        {
            Hashtable extensions = TlsExtensionsUtils.ensureExtensionsInitialised(super.getServerExtensions());
            if (_selectedSrtpProtectionProfile != 0)
            {
                // Answers use_srtp with exactly the one selected profile and an empty MKI, which
                // is what the client side reads; with none selected the extension is left out.
                TlsSRTPUtils.addUseSRTPExtension(extensions, new UseSRTPData(new int[] { _selectedSrtpProtectionProfile }, TlsUtils.EMPTY_BYTES));
            }
            return extensions;
        }

        public CertificateRequest getCertificateRequest() throws IOException
        {
            Vector signatureAlgorithms = null;
            if (TlsUtils.isTLSv12(context))
            {
                signatureAlgorithms = TlsUtils.getDefaultSupportedSignatureAlgorithms(context);
            }
            // Requesting a certificate is what makes the client send one for the fingerprint
            // check; ECDSA and RSA client certificates are both allowed, and under DTLS 1.2 the
            // default signature algorithms are listed.
            return new CertificateRequest(new short[] { ClientCertificateType.ecdsa_sign, ClientCertificateType.rsa_sign }, signatureAlgorithms, null);
        }

        public void notifyClientCertificate(org.bouncycastle.tls.Certificate clientCertificate) throws IOException
        {
            if (clientCertificate == null || clientCertificate.isEmpty())
            {
                // A client that answers the request with no certificate fails the handshake before
                // any fingerprint is computed.
                throw new TlsFatalAlert(AlertDescription.handshake_failure);
            }
            DTLSClient.verifyPeerCertificate(clientCertificate, _remoteFingerprintAlgorithm, _remoteFingerprint, _onRemoteCertificate);
        }

        public void notifyHandshakeComplete() throws IOException
        {
            super.notifyHandshakeComplete();
            if (_protocol == StreamProtocol.Rtp)
            {
                // Same 60-byte export as the client side; both ends derive identical bytes, laid
                // out as client key, server key, client salt, server salt.
                _keyingMaterial = context.exportKeyingMaterial(ExporterLabel.dtls_srtp, null, 60);
            }
        }
    }
}
