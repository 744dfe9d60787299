package fm.icelink;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * A self-signed certificate and its private key, used to authenticate DTLS handshakes whose
 * peers pin the certificate by its fingerprint in SDP (RFC 5763). Keys are ECDSA P-256; a
 * certificate is valid for 30 days and counts as expiring in its last day.
 */
public class Certificate
{
    private static final long ValidMillis = 30L * 24 * 60 * 60 * 1000;
    private static final long ExpiringMillis = 24L * 60 * 60 * 1000;

    private PrivateKey _privateKey;
    private byte[] _der;
    private Date _notAfter;
    private boolean _autoRegenerate = true;

    private Certificate()
    {
    }

    /**
     * Generates a new self-signed certificate.
     */
    public static Certificate generateCertificate() throws Exception
    {
        Certificate certificate = new Certificate();
        certificate.regenerate();
        return certificate;
    }

    /**
     * Replaces the key pair and certificate with new ones.
     */
    public void regenerate() throws Exception
    {
        SecureRandom random = new SecureRandom();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"), random);
        KeyPair keyPair = generator.generateKeyPair();

        long now = System.currentTimeMillis();
        Date notBefore = new Date(now - ExpiringMillis);
        Date notAfter = new Date(now + ValidMillis);
        X500Name name = new X500Name("CN=" + new BigInteger(64, random).toString(16));
        AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);

        V3TBSCertificateGenerator tbsGenerator = new V3TBSCertificateGenerator();
        tbsGenerator.setSerialNumber(new ASN1Integer(new BigInteger(63, random)));
        tbsGenerator.setIssuer(name);
        tbsGenerator.setSubject(name);
        tbsGenerator.setStartDate(new Time(notBefore));
        tbsGenerator.setEndDate(new Time(notAfter));
        tbsGenerator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        tbsGenerator.setSignature(signatureAlgorithm);
        TBSCertificate tbs = tbsGenerator.generateTBSCertificate();

        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(tbs.getEncoded("DER"));

        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(tbs);
        vector.add(signatureAlgorithm);
        vector.add(new DERBitString(signature.sign()));

        synchronized (this)
        {
            _der = new DERSequence(vector).getEncoded("DER");
            _privateKey = keyPair.getPrivate();
            _notAfter = notAfter;
        }
    }

    /**
     * Gets whether the certificate expires within a day.
     */
    public boolean getIsExpiring()
    {
        return _notAfter.getTime() - System.currentTimeMillis() < ExpiringMillis;
    }

    /**
     * Gets whether an expiring certificate is regenerated before use.
     */
    public boolean getAutoRegenerate()
    {
        return _autoRegenerate;
    }

    public void setAutoRegenerate(boolean value)
    {
        _autoRegenerate = value;
    }

    /**
     * Gets the date after which the certificate is no longer valid.
     */
    public Date getNotAfter()
    {
        return _notAfter;
    }

    /**
     * Gets the private key.
     */
    public PrivateKey getPrivateKey()
    {
        return _privateKey;
    }

    /**
     * Gets the X.509 certificate.
     */
    public TLSCertificate toX509()
    {
        return new TLSCertificate(_der);
    }

    /**
     * Creates a copy that keeps this key pair and certificate.
     */
    public Certificate clone()
    {
        Certificate certificate = new Certificate();
        synchronized (this)
        {
            certificate._privateKey = _privateKey;
            certificate._der = _der;
            certificate._notAfter = _notAfter;
        }
        certificate._autoRegenerate = _autoRegenerate;
        return certificate;
    }
}
