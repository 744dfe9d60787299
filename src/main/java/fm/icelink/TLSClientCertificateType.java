/*
 * Lists client certificate type codes as int constants, each sent as one byte; the RSA and DSS
 * codes run from 1 to 6, then 20, and the elliptic curve codes run from 64 to 66.
 */
package fm.icelink;

class TLSClientCertificateType
{
    public TLSClientCertificateType() { }

    public static int _rsa_sign = 1;

    public static int _dss_sign = 2;

    public static int _rsa_fixed_dh = 3;

    public static int _dss_fixed_dh = 4;

    public static int _rsa_ephemeral_dh_RESERVED = 5;

    public static int _dss_ephemeral_dh_RESERVED = 6;

    // also Fortezza, do we want this?
    public static int _fortezza_dms_RESERVED = 20;

    public static int _ecdsa_sign = 64;

    public static int _rsa_fixed_ecdh = 65;

    public static int _ecdsa_fixed_ecdh = 66;
}
