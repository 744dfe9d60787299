/*
 * Tests DTLS between a client and a server that trade datagrams straight through each other's
 * receive method, with no socket. The handshake must export equal SRTP keying material for the
 * chosen protection profile and carry SCTP data both ways. It must fail when the client expects a
 * fingerprint other than the server's, or none. Receiving must go on after a receive callback
 * throws, and the server must learn that the client closed. connect opens the server on a second
 * thread and the client on the test thread, and rethrows either side's failure.
 */
package fm.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import fm.DoubleAction;
import fm.IntegerHolder;
import fm.SingleAction;

public class DTLSTest
{
    @Test
    public void handshakeExportsSrtpKeysAndCarriesSctpData() throws Exception
    {
        Certificate clientCertificate = Certificate.generateCertificate();
        Certificate serverCertificate = Certificate.generateCertificate();
        // Both sides support only this profile, so it is the only one the handshake can select.
        int[] profiles = { SRTPProtectionProfile.getSRTP_AES128_CM_HMAC_SHA1_80() };

        final DTLSClient client = new DTLSClient(clientCertificate, new CipherSuite[0], ProtocolVersion.Dtls12, "sha-256", serverCertificate.toX509().getSha256FingerprintString(), StreamProtocol.Rtp, null);
        // Each side is given the SHA-256 fingerprint of the other's certificate.
        final DTLSServer server = new DTLSServer(serverCertificate, new CipherSuite[0], ProtocolVersion.Dtls10, ProtocolVersion.Dtls12, "sha-256", clientCertificate.toX509().getSha256FingerprintString(), StreamProtocol.Rtp, null);
        client.setSupportedSrtpProtectionProfiles(profiles);
        server.setSupportedSrtpProtectionProfiles(profiles);
        connect(client, server);
        assertEquals(profiles[0], client.getSelectedSrtpProtectionProfile());
        // For AES128_CM_HMAC_SHA1_80 the exported material is two 16-byte master keys plus two
        // 14-byte master salts, 2 × 16 + 2 × 14 = 60 bytes, and both ends must derive the same
        // bytes.
        assertEquals(60, client.getKeyingMaterial().length);
        assertArrayEquals(client.getKeyingMaterial(), server.getKeyingMaterial());
        client.close();
        server.close();

        // The callbacks may run on another thread, so results go through a blocking queue and each
        // poll waits up to 10 seconds.
        final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
        final DTLSClient sctpClient = new DTLSClient(clientCertificate, new CipherSuite[0], ProtocolVersion.Dtls12, "sha-256", serverCertificate.toX509().getSha256FingerprintString(), StreamProtocol.Sctp, null);
        final DTLSServer sctpServer = new DTLSServer(serverCertificate, new CipherSuite[0], ProtocolVersion.Dtls10, ProtocolVersion.Dtls12, "sha-256", clientCertificate.toX509().getSha256FingerprintString(), StreamProtocol.Sctp, null);
        sctpServer.setSctpReceiveCallback(new DoubleAction<byte[], IntegerHolder>()
        {
            public void invoke(byte[] data, IntegerHolder length)
            {
                // Only the first length.getValue() bytes of data belong to the message, so the
                // string is cut to that length.
                received.add("server:" + new String(data, 0, length.getValue()));
            }
        });
        sctpClient.setSctpReceiveCallback(new DoubleAction<byte[], IntegerHolder>()
        {
            public void invoke(byte[] data, IntegerHolder length)
            {
                received.add("client:" + new String(data, 0, length.getValue()));
            }
        });
        connect(sctpClient, sctpServer);
        sctpClient.send("ping".getBytes("UTF-8"));
        assertEquals("server:ping", received.poll(10, TimeUnit.SECONDS));
        sctpServer.send("pong".getBytes("UTF-8"));
        assertEquals("client:pong", received.poll(10, TimeUnit.SECONDS));
        sctpClient.close();
        sctpServer.close();
    }

    @Test
    public void rejectsCertificateThatDoesNotMatchFingerprintOrHasNoFingerprint() throws Exception
    {
        Certificate clientCertificate = Certificate.generateCertificate();
        Certificate serverCertificate = Certificate.generateCertificate();
        String wrongFingerprint = Certificate.generateCertificate().toX509().getSha256FingerprintString();
        // Covers both a fingerprint of a third, unrelated certificate and no fingerprint; either
        // must make connect throw.
        for (String expectedServerFingerprint : new String[] { wrongFingerprint, null })
        {
            final DTLSClient client = new DTLSClient(clientCertificate, new CipherSuite[0], ProtocolVersion.Dtls12, "sha-256", expectedServerFingerprint, StreamProtocol.Sctp, null);
            final DTLSServer server = new DTLSServer(serverCertificate, new CipherSuite[0], ProtocolVersion.Dtls10, ProtocolVersion.Dtls12, "sha-256", clientCertificate.toX509().getSha256FingerprintString(), StreamProtocol.Sctp, null);
            boolean failed = false;
            try
            {
                connect(client, server);
            }
            catch (Exception ex)
            {
                failed = true;
            }
            // Closed whether or not connect failed, so neither side is left open into the next
            // round.
            client.close();
            server.close();
            assertTrue("expected server fingerprint " + expectedServerFingerprint, failed);
        }
    }

    @Test
    public void receivingOutlivesAFailedCallbackAndCloseReachesThePeer() throws Exception
    {
        Certificate clientCertificate = Certificate.generateCertificate();
        Certificate serverCertificate = Certificate.generateCertificate();
        final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
        final DTLSClient client = new DTLSClient(clientCertificate, new CipherSuite[0], ProtocolVersion.Dtls12, "sha-256", serverCertificate.toX509().getSha256FingerprintString(), StreamProtocol.Sctp, null);
        final DTLSServer server = new DTLSServer(serverCertificate, new CipherSuite[0], ProtocolVersion.Dtls10, ProtocolVersion.Dtls12, "sha-256", clientCertificate.toX509().getSha256FingerprintString(), StreamProtocol.Sctp, null);
        server.setSctpReceiveCallback(new DoubleAction<byte[], IntegerHolder>()
        {
            public void invoke(byte[] data, IntegerHolder length)
            {
                String text = new String(data, 0, length.getValue());
                received.add(text);
                // Throwing on the first message checks that a failing callback does not end
                // receiving: the second message must still arrive.
                if (text.equals("first"))
                {
                    throw new RuntimeException("handler failed");
                }
            }
        });
        connect(client, server);
        client.send("first".getBytes("UTF-8"));
        assertEquals("first", received.poll(10, TimeUnit.SECONDS));
        client.send("second".getBytes("UTF-8"));
        assertEquals("second", received.poll(10, TimeUnit.SECONDS));

        client.close();
        boolean peerClosed = false;
        // Up to 50 tries 100 ms apart, about five seconds, for the server to learn of the close; a
        // send that throws is taken as that sign.
        for (int i = 0; i < 50 && !peerClosed; i++)
        {
            Thread.sleep(100);
            try
            {
                server.send("late".getBytes("UTF-8"));
            }
            catch (Exception ex)
            {
                peerClosed = true;
            }
        }
        server.close();
        assertTrue("peer was not told the connection closed", peerClosed);
    }

    private static void connect(final DTLSClient client, final DTLSServer server) throws Exception
    {
        final Exception[] serverError = new Exception[1];
        // The server opens on its own thread because both ends of the handshake must run at once,
        // each passing its outgoing datagrams to the other's receive.
        Thread serverThread = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    server.open(new SingleAction<byte[]>()
                    {
                        public void invoke(byte[] datagram)
                        {
                            client.receive(datagram);
                        }
                    });
                }
                catch (Exception ex)
                {
                    serverError[0] = ex;
                }
            }
        });
        serverThread.start();
        try
        {
            client.open(new SingleAction<byte[]>()
            {
                public void invoke(byte[] datagram)
                {
                    server.receive(datagram);
                }
            });
        }
        catch (Exception ex)
        {
            // Closing the server lets its thread stop rather than wait on a handshake that has
            // already failed.
            server.close();
            throw ex;
        }
        // Waits at most 10 seconds, then throws any failure the server thread recorded.
        serverThread.join(10000);
        if (serverError[0] != null)
        {
            throw serverError[0];
        }
    }
}
