/*
 * Runs the client side of a DTLS handshake over datagrams that other code carries. open puts the
 * sender into Transport, builds a Client and blocks in connect until the handshake ends. Client
 * restricts versions and cipher suites, offers use_srtp, signs with the local Certificate and
 * checks the server certificate against the SDP fingerprint. While open blocks, another thread
 * must pass each incoming datagram to receive, which queues it for Transport.receive; without that
 * feed the handshake can only time out. DTLSServer reuses Transport, toCipherSuites, createSigner,
 * verifyPeerCertificate and startReceiving.
 */
package fm.icelink;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.CertificateRequest;
import org.bouncycastle.tls.DTLSClientProtocol;
import org.bouncycastle.tls.DTLSTransport;
import org.bouncycastle.tls.DatagramTransport;
import org.bouncycastle.tls.DefaultTlsClient;
import org.bouncycastle.tls.ExporterLabel;
import org.bouncycastle.tls.HashAlgorithm;
import org.bouncycastle.tls.SignatureAlgorithm;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsAuthentication;
import org.bouncycastle.tls.TlsContext;
import org.bouncycastle.tls.TlsCredentialedSigner;
import org.bouncycastle.tls.TlsCredentials;
import org.bouncycastle.tls.TlsExtensionsUtils;
import org.bouncycastle.tls.TlsFatalAlert;
import org.bouncycastle.tls.TlsSRTPUtils;
import org.bouncycastle.tls.TlsServerCertificate;
import org.bouncycastle.tls.TlsUtils;
import org.bouncycastle.tls.UseSRTPData;
import org.bouncycastle.tls.crypto.TlsCertificate;
import org.bouncycastle.tls.crypto.TlsCryptoParameters;
import org.bouncycastle.tls.crypto.impl.bc.BcDefaultTlsCredentialedSigner;
import org.bouncycastle.tls.crypto.impl.bc.BcTlsCrypto;

import fm.DoubleAction;
import fm.IntegerHolder;
import fm.SingleAction;

/**
 * The client (active) side of a DTLS handshake (RFC 6347) over an ICE component, for DTLS-SRTP
 * (RFC 5764: use_srtp, keying material export) and for SCTP over DTLS (application data both ways).
 * The handshake runs on the Bouncy Castle DTLS protocol; datagrams go out through the sender given
 * to open and come in through receive. The peer's certificate must match the fingerprint from SDP.
 */
public class DTLSClient
{
    /**
     * Handshake timeout of 30 s, returned to Bouncy Castle by both Client and DTLSServer's Server;
     * a handshake not finished within it makes connect or accept give up with an exception.
     */
    static final int HandshakeTimeoutMillis = 30000;

    private Certificate _certificate;
    private CipherSuite[] _cipherSuites;
    private ProtocolVersion _clientVersion;
    /**
     * Algorithm and value of the fingerprint from the remote SDP; verifyPeerCertificate hashes the
     * server certificate with this algorithm, or sha-256 when it is null, and compares the result
     * ignoring case.
     */
    private String _remoteFingerprintAlgorithm;
    private String _remoteFingerprint;
    private StreamProtocol _protocol;
    private SingleAction<byte[]> _onRemoteCertificate;
    /**
     * Profiles offered in use_srtp; when null the extension is left out even for RTP.
     */
    private int[] _supportedSrtpProtectionProfiles;
    private DoubleAction<byte[], IntegerHolder> _sctpReceiveCallback;

    /**
     * The datagram path shared by every step: open sets its sender, receive fills its queue, close
     * marks it closed.
     */
    private final Transport _transport = new Transport();
    /**
     * Volatile because open writes it on the handshake thread while send and close read it from
     * others; null before the handshake ends and after close.
     */
    private volatile DTLSTransport _dtlsTransport;
    /**
     * Stays 0 until processServerExtensions sees a use_srtp answer carrying a profile.
     */
    private int _selectedSrtpProtectionProfile;
    /**
     * Null until notifyHandshakeComplete runs for an RTP stream.
     */
    private byte[] _keyingMaterial;

    public DTLSClient(Certificate certificate, CipherSuite[] cipherSuites, ProtocolVersion clientVersion, String remoteFingerprintAlgorithm, String remoteFingerprint, StreamProtocol protocol, SingleAction<byte[]> onRemoteCertificate)
    {
        _certificate = certificate;
        _cipherSuites = cipherSuites;
        _clientVersion = clientVersion;
        _remoteFingerprintAlgorithm = remoteFingerprintAlgorithm;
        _remoteFingerprint = remoteFingerprint;
        _protocol = protocol;
        _onRemoteCertificate = onRemoteCertificate;
    }

    /**
     * Sets the SRTP protection profiles offered in the use_srtp extension, in order of preference.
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
     * Gets the SRTP protection profile the server selected.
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
     * Runs the handshake, sending datagrams through sender; blocks until it completes.
     * Returns whether it succeeded.
     */
    public boolean open(SingleAction<byte[]> sender) throws Exception
    {
        // The sender must be in place before connect, which sends the first ClientHello through
        // Transport.send; with no sender that datagram would be dropped.
        _transport.setSender(sender);
        final BcTlsCrypto crypto = new BcTlsCrypto(new SecureRandom());
        Client client = new Client(crypto);
        // Blocks until the handshake finishes and reads incoming datagrams only through
        // Transport.receive, so receive must be called from another thread meanwhile; a failed or
        // timed-out handshake comes out as an exception, so true is returned whenever connect
        // returns.
        _dtlsTransport = new DTLSClientProtocol().connect(client, _transport);
        // For SCTP, starts the background reader now that records can be decrypted; for RTP no
        // thread reads application data here.
        startReceiving(_dtlsTransport, _protocol, _sctpReceiveCallback, _transport);
        return true;
    }

    /**
     * Hands a datagram received from the peer to the handshake or the record layer.
     */
    public void receive(byte[] buffer)
    {
        // Datagrams are queued during the handshake as well as after it, and dropped once the
        // transport is closed.
        _transport.enqueue(buffer);
    }

    /**
     * Sends application data (an SCTP packet) over the established connection.
     */
    public void send(byte[] buffer) throws Exception
    {
        // Read once into a local so a concurrent close, which nulls the field, cannot slip in
        // between the null check and the send.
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
        // Nulling the field before closing makes any later send fail with the not-established
        // exception.
        _dtlsTransport = null;
        if (dtlsTransport != null)
        {
            dtlsTransport.close();
        }
        // Marked closed only after the DTLS close, so Transport.send still accepts any final
        // record the close writes; the flag also ends the reader thread's loop and makes enqueue
        // drop new datagrams.
        _transport.setClosed();
    }

    private class Client extends DefaultTlsClient
    {
        Client(BcTlsCrypto crypto)
        {
            super(crypto);
        }

        protected org.bouncycastle.tls.ProtocolVersion[] getSupportedVersions()
        {
            // Dtls10 pins the client to DTLS 1.0; any other value offers DTLS 1.2 down to 1.0 and
            // leaves the choice to the server.
            if (_clientVersion == ProtocolVersion.Dtls10)
            {
                return org.bouncycastle.tls.ProtocolVersion.DTLSv10.only();
            }
            return org.bouncycastle.tls.ProtocolVersion.DTLSv12.downTo(org.bouncycastle.tls.ProtocolVersion.DTLSv10);
        }

        protected int[] getSupportedCipherSuites()
        {
            // Keeps only those mapped suites that the crypto provider implements.
            return TlsUtils.getSupportedCipherSuites(getCrypto(), toCipherSuites(_cipherSuites));
        }

        public int getHandshakeTimeoutMillis()
        {
            return HandshakeTimeoutMillis;
        }

        public Hashtable getClientExtensions() throws IOException
        {
            // ensureExtensionsInitialised gives back a table even when the base class yields none,
            // so the use_srtp entry always has a place to go.
            Hashtable extensions = TlsExtensionsUtils.ensureExtensionsInitialised(super.getClientExtensions());
            if (_protocol == StreamProtocol.Rtp && _supportedSrtpProtectionProfiles != null)
            {
                // Offers every configured profile with an empty MKI; the server answers with one
                // of them.
                TlsSRTPUtils.addUseSRTPExtension(extensions, new UseSRTPData(_supportedSrtpProtectionProfiles, TlsUtils.EMPTY_BYTES));
            }
            return extensions;
        }

        public void processServerExtensions(Hashtable serverExtensions) throws IOException
        {
            super.processServerExtensions(serverExtensions);
            UseSRTPData useSrtp = (serverExtensions == null) ? null : TlsSRTPUtils.getUseSRTPExtension(serverExtensions);
            if (useSrtp != null && useSrtp.getProtectionProfiles().length > 0)
            {
                // A server answering use_srtp names a single profile, so the first entry is the
                // selection; without the extension the profile stays 0.
                _selectedSrtpProtectionProfile = useSrtp.getProtectionProfiles()[0];
            }
        }

        public void notifyHandshakeComplete() throws IOException
        {
            super.notifyHandshakeComplete();
            if (_protocol == StreamProtocol.Rtp)
            {
                // Exports 60 bytes under the RFC 5764 label: two 16-byte AES-128 master keys and
                // two 14-byte master salts, 2×16 + 2×14 = 60, in the order getKeyingMaterial
                // gives.
                _keyingMaterial = context.exportKeyingMaterial(ExporterLabel.dtls_srtp, null, 60);
            }
        }

        public TlsAuthentication getAuthentication() throws IOException
        {
            final BcTlsCrypto crypto = (BcTlsCrypto)getCrypto();
            return new TlsAuthentication()
            {
                public void notifyServerCertificate(TlsServerCertificate serverCertificate) throws IOException
                {
                    // Fails the handshake unless the server's leaf certificate hashes to the SDP
                    // fingerprint; no CA chain is consulted.
                    verifyPeerCertificate(serverCertificate.getCertificate(), _remoteFingerprintAlgorithm, _remoteFingerprint, _onRemoteCertificate);
                }

                public TlsCredentials getClientCredentials(CertificateRequest certificateRequest) throws IOException
                {
                    // Answers the server's certificate request with the local self-signed
                    // certificate, so the server can check it against this side's fingerprint in
                    // turn.
                    return createSigner(context, crypto, _certificate);
                }
            };
        }
    }

    // the cipher suites usable with an ECDSA certificate, from the configured list
    static int[] toCipherSuites(CipherSuite[] cipherSuites)
    {
        ArrayList<Integer> suites = new ArrayList<Integer>();
        if (cipherSuites != null)
        {
            for (CipherSuite cipherSuite : cipherSuites)
            {
                // Only these two ECDSA suites are mapped; any other CipherSuite value is skipped,
                // and repeated values are kept.
                if (cipherSuite == CipherSuite.EcdheEcdsaAes128GcmSha256)
                {
                    suites.add(org.bouncycastle.tls.CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256);
                }
                else if (cipherSuite == CipherSuite.EcdheEcdsaAes128Sha)
                {
                    suites.add(org.bouncycastle.tls.CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA);
                }
            }
        }
        // Null, empty or wholly unmapped input falls back to both suites with GCM first; e.g.
        // {EcdheEcdsaAes128Sha} yields just the CBC suite, while {} yields GCM then CBC.
        if (suites.size() == 0)
        {
            suites.add(org.bouncycastle.tls.CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256);
            suites.add(org.bouncycastle.tls.CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA);
        }
        int[] result = new int[suites.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = suites.get(i);
        }
        return result;
    }

    /**
     * Builds the credentials that sign handshake messages: a one-entry chain from the
     * certificate's DER and the private key parsed from its PKCS#8 encoding.
     */
    static TlsCredentialedSigner createSigner(TlsContext context, BcTlsCrypto crypto, Certificate certificate) throws IOException
    {
        TlsCertificate tlsCertificate = crypto.createCertificate(certificate.toX509().getBytes());
        org.bouncycastle.tls.Certificate chain = new org.bouncycastle.tls.Certificate(new TlsCertificate[] { tlsCertificate });
        AsymmetricKeyParameter privateKey = PrivateKeyFactory.createKey(certificate.getPrivateKey().getEncoded());
        SignatureAndHashAlgorithm algorithm = null;
        // Under DTLS 1.2 the signature must name its algorithm, here ECDSA with SHA-256; for DTLS
        // 1.0 the null algorithm leaves the pre-1.2 default.
        if (TlsUtils.isTLSv12(context))
        {
            algorithm = new SignatureAndHashAlgorithm(HashAlgorithm.sha256, SignatureAlgorithm.ecdsa);
        }
        return new BcDefaultTlsCredentialedSigner(new TlsCryptoParameters(context), crypto, privateKey, chain, algorithm);
    }

    static void verifyPeerCertificate(org.bouncycastle.tls.Certificate chain, String fingerprintAlgorithm, String fingerprint, SingleAction<byte[]> onRemoteCertificate) throws IOException
    {
        // A peer that sends no certificate cannot be matched to the SDP fingerprint, so the
        // handshake fails.
        if (chain == null || chain.isEmpty())
        {
            throw new TlsFatalAlert(AlertDescription.handshake_failure);
        }
        // Only the leaf, the first certificate in the chain, is hashed.
        byte[] der = chain.getCertificateAt(0).getEncoded();
        // with no fingerprint from SDP nothing matches (equalsIgnoreCase(null) is false), so the certificate is refused
        String actual = TLSCertificate.getFingerprintString(fingerprintAlgorithm == null ? "sha-256" : fingerprintAlgorithm, der);
        if (actual == null || !actual.equalsIgnoreCase(fingerprint))
        {
            throw new TlsFatalAlert(AlertDescription.bad_certificate);
        }
        // Reached only after the fingerprint matched, so the callback sees only accepted
        // certificates in DER form.
        if (onRemoteCertificate != null)
        {
            onRemoteCertificate.invoke(der);
        }
    }

    // After the handshake, an SCTP stream reads application data records and hands them on.
    static void startReceiving(final DTLSTransport dtlsTransport, StreamProtocol protocol, final DoubleAction<byte[], IntegerHolder> callback, final Transport transport)
    {
        // Only SCTP streams read application data records here, and without a callback there is
        // nowhere to hand them, so no thread starts.
        if (protocol != StreamProtocol.Sctp || callback == null)
        {
            return;
        }
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                // Big enough for any record a 64K datagram can carry; reused for every read, hence
                // the copy into data below.
                byte[] buffer = new byte[65536];
                while (!transport.isClosed())
                {
                    try
                    {
                        // Waits at most one second, so the loop rechecks the closed flag about
                        // once a second; a timeout returns -1 and the loop goes round again.
                        int length = dtlsTransport.receive(buffer, 0, buffer.length, 1000);
                        if (length > 0)
                        {
                            byte[] data = new byte[length];
                            System.arraycopy(buffer, 0, data, 0, length);
                            try
                            {
                                // A failing callback is logged and the loop continues, so one bad
                                // packet does not end the stream.
                                callback.invoke(data, new IntegerHolder(length));
                            }
                            catch (Exception callbackEx)
                            {
                                fm.Log.debug("DTLS receive callback failed.", callbackEx);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any receive error ends the thread; after close this is the expected
                        // exit, so it is logged only while the transport is still open.
                        if (!transport.isClosed())
                        {
                            fm.Log.debug("DTLS receive ended.", ex);
                        }
                        return;
                    }
                }
            }
        });
        // A daemon thread does not keep the JVM running by itself.
        thread.setDaemon(true);
        thread.setName("DTLS receive");
        thread.start();
    }

    /**
     * The datagram path under the DTLS record layer: outgoing datagrams go to the sender,
     * incoming ones wait in a queue until the record layer reads them.
     */
    static class Transport implements DatagramTransport
    {
        /**
         * Unbounded queue, filled by enqueue on the caller's thread and drained by receive on the
         * handshake or reader thread.
         */
        private final LinkedBlockingQueue<byte[]> _incoming = new LinkedBlockingQueue<byte[]>();
        private volatile SingleAction<byte[]> _sender;
        private volatile boolean _closed;

        void setSender(SingleAction<byte[]> sender)
        {
            _sender = sender;
        }

        void enqueue(byte[] datagram)
        {
            // Null datagrams and those arriving after close are dropped instead of queued.
            if (!_closed && datagram != null)
            {
                _incoming.add(datagram);
            }
        }

        void setClosed()
        {
            _closed = true;
        }

        boolean isClosed()
        {
            return _closed;
        }

        // a UDP datagram may be up to 64K; a record carries at most 2^14 bytes plus its overhead
        public int getReceiveLimit()
        {
            return 65535;
        }

        public int getSendLimit()
        {
            return 16384 + 256;
        }

        public int receive(byte[] buf, int off, int len, int waitMillis) throws IOException
        {
            if (_closed)
            {
                // Once closed, every read fails, which is how the reader thread leaves its loop.
                throw new IOException("DTLS transport closed.");
            }
            byte[] datagram;
            try
            {
                datagram = _incoming.poll(waitMillis, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException ex)
            {
                throw new IOException("Interrupted.");
            }
            if (datagram == null)
            {
                // -1 tells the DTLS layer the wait ran out with nothing to read.
                return -1;
            }
            // A datagram longer than the space given is cut to len bytes.
            int length = Math.min(len, datagram.length);
            System.arraycopy(datagram, 0, buf, off, length);
            return length;
        }

        public void send(byte[] buf, int off, int len) throws IOException
        {
            if (_closed)
            {
                throw new IOException("DTLS transport closed.");
            }
            // Copies the slice so the sender gets an array of its own that buf's later reuse
            // cannot change.
            byte[] datagram = new byte[len];
            System.arraycopy(buf, off, datagram, 0, len);
            SingleAction<byte[]> sender = _sender;
            // With no sender set, the datagram is dropped without error.
            if (sender != null)
            {
                sender.invoke(datagram);
            }
        }

        public void close()
        {
            // Called by the DTLS layer; has the same effect as setClosed.
            _closed = true;
        }
    }
}
