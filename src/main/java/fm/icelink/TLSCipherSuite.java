/*
 * Names the two-byte TLS cipher suite codes as int constants, each name spelling out key exchange,
 * bulk cipher and MAC hash, so other code can compare offered or chosen suite values against them.
 * The class has no behaviour: every value is a static field read as TLSCipherSuite._name, and the
 * empty constructor adds nothing. The codes are ints rather than shorts because values from 0xC001
 * upward exceed Java's signed short range, yet every one still fits the 16 bits that go on the
 * wire.
 */
package fm.icelink;

class TLSCipherSuite
{
    public TLSCipherSuite() { }

    /**
     * 0x0000 pairs no key exchange with no cipher and no MAC, the state a connection is in before
     * any suite has been negotiated.
     */
    public static int _tls_null_with_null_null = 0x0000;

    public static int _tls_rsa_with_null_md5 = 0x0001;

    public static int _tls_rsa_with_null_sha = 0x0002;

    /**
     * Names containing export mark suites limited to 40-bit keys, which is what the 40 in rc4_40,
     * rc2_cbc_40 and des40 stands for.
     */
    public static int _tls_rsa_export_with_rc4_40_md5 = 0x0003;

    public static int _tls_rsa_with_rc4_128_md5 = 0x0004;

    public static int _tls_rsa_with_rc4_128_sha = 0x0005;

    public static int _tls_rsa_export_with_rc2_cbc_40_md5 = 0x0006;

    public static int _tls_rsa_with_idea_cbc_sha = 0x0007;

    public static int _tls_rsa_export_with_des40_cbc_sha = 0x0008;

    public static int _tls_rsa_with_des_cbc_sha = 0x0009;

    /**
     * 3des_ede runs DES three times in encrypt-decrypt-encrypt order, while plain des uses a
     * single 56-bit key.
     */
    public static int _tls_rsa_with_3des_ede_cbc_sha = 0x000A;

    /**
     * dh_dss and dh_rsa mean fixed Diffie-Hellman with a DSS- or RSA-signed certificate; the dhe
     * suites below instead make a fresh ephemeral Diffie-Hellman key for each handshake.
     */
    public static int _tls_dh_dss_export_with_des40_cbc_sha = 0x000B;

    public static int _tls_dh_dss_with_des_cbc_sha = 0x000C;

    public static int _tls_dh_dss_with_3des_ede_cbc_sha = 0x000D;

    public static int _tls_dh_rsa_export_with_des40_cbc_sha = 0x000E;

    public static int _tls_dh_rsa_with_des_cbc_sha = 0x000F;

    public static int _tls_dh_rsa_with_3des_ede_cbc_sha = 0x0010;

    public static int _tls_dhe_dss_export_with_des40_cbc_sha = 0x0011;

    public static int _tls_dhe_dss_with_des_cbc_sha = 0x0012;

    public static int _tls_dhe_dss_with_3des_ede_cbc_sha = 0x0013;

    public static int _tls_dhe_rsa_export_with_des40_cbc_sha = 0x0014;

    public static int _tls_dhe_rsa_with_des_cbc_sha = 0x0015;

    public static int _tls_dhe_rsa_with_3des_ede_cbc_sha = 0x0016;

    /**
     * dh_anon suites run Diffie-Hellman with no certificate on either side; their names keep the
     * upper-case tail as written, so refer to them exactly that way.
     */
    public static int _tls_dh_anon_EXPORT_WITH_RC4_40_MD5 = 0x0017;

    public static int _tls_dh_anon_WITH_RC4_128_MD5 = 0x0018;

    public static int _tls_dh_anon_EXPORT_WITH_DES40_CBC_SHA = 0x0019;

    public static int _tls_dh_anon_WITH_DES_CBC_SHA = 0x001A;

    public static int _tls_dh_anon_WITH_3DES_EDE_CBC_SHA = 0x001B;

    /**
     * The numbering jumps from 0x001B to 0x002F, and only 0x002C to 0x002E in that gap are defined
     * further down, so any other received value in the gap matches no constant.
     */
    public static int _tls_rsa_with_aes_128_cbc_sha = 0x002F;

    public static int _tls_dh_dss_with_aes_128_cbc_sha = 0x0030;

    public static int _tls_dh_rsa_with_aes_128_cbc_sha = 0x0031;

    public static int _tls_dhe_dss_with_aes_128_cbc_sha = 0x0032;

    public static int _tls_dhe_rsa_with_aes_128_cbc_sha = 0x0033;

    public static int _tls_dh_anon_WITH_AES_128_CBC_SHA = 0x0034;

    public static int _tls_rsa_with_aes_256_cbc_sha = 0x0035;

    public static int _tls_dh_dss_with_aes_256_cbc_sha = 0x0036;

    public static int _tls_dh_rsa_with_aes_256_cbc_sha = 0x0037;

    public static int _tls_dhe_dss_with_aes_256_cbc_sha = 0x0038;

    public static int _tls_dhe_rsa_with_aes_256_cbc_sha = 0x0039;

    public static int _tls_dh_anon_WITH_AES_256_CBC_SHA = 0x003A;

    /**
     * A sha256 suffix names SHA-256 as the MAC hash instead of SHA-1; with null in the cipher
     * slot, records are authenticated but not encrypted.
     */
    public static int _tls_rsa_with_null_sha256 = 0x003B;

    public static int _tls_rsa_with_aes_128_cbc_sha256 = 0x003C;

    public static int _tls_rsa_with_aes_256_cbc_sha256 = 0x003D;

    public static int _tls_dh_dss_with_aes_128_cbc_sha256 = 0x003E;

    public static int _tls_dh_rsa_with_aes_128_cbc_sha256 = 0x003F;

    public static int _tls_dhe_dss_with_aes_128_cbc_sha256 = 0x0040;

    public static int _tls_rsa_with_camellia_128_cbc_sha = 0x0041;

    public static int _tls_dh_dss_with_camellia_128_cbc_sha = 0x0042;

    public static int _tls_dh_rsa_with_camellia_128_cbc_sha = 0x0043;

    public static int _tls_dhe_dss_with_camellia_128_cbc_sha = 0x0044;

    public static int _tls_dhe_rsa_with_camellia_128_cbc_sha = 0x0045;

    public static int _tls_dh_anon_WITH_CAMELLIA_128_CBC_SHA = 0x0046;

    /**
     * The codes jump from 0x0046 to 0x0067, leaving 0x0047 to 0x0066 without a field.
     */
    public static int _tls_dhe_rsa_with_aes_128_cbc_sha256 = 0x0067;

    public static int _tls_dh_dss_with_aes_256_cbc_sha256 = 0x0068;

    public static int _tls_dh_rsa_with_aes_256_cbc_sha256 = 0x0069;

    public static int _tls_dhe_dss_with_aes_256_cbc_sha256 = 0x006A;

    public static int _tls_dhe_rsa_with_aes_256_cbc_sha256 = 0x006B;

    public static int _tls_dh_anon_WITH_AES_128_CBC_SHA256 = 0x006C;

    public static int _tls_dh_anon_WITH_AES_256_CBC_SHA256 = 0x006D;

    public static int _tls_rsa_with_camellia_256_cbc_sha = 0x0084;

    public static int _tls_dh_dss_with_camellia_256_cbc_sha = 0x0085;

    public static int _tls_dh_rsa_with_camellia_256_cbc_sha = 0x0086;

    public static int _tls_dhe_dss_with_camellia_256_cbc_sha = 0x0087;

    public static int _tls_dhe_rsa_with_camellia_256_cbc_sha = 0x0088;

    public static int _tls_dh_anon_WITH_CAMELLIA_256_CBC_SHA = 0x0089;

    /**
     * psk suites derive their keys from a pre-shared key; dhe_psk adds ephemeral Diffie-Hellman to
     * it, and rsa_psk adds RSA key transport.
     */
    public static int _tls_psk_with_rc4_128_sha = 0x008A;

    public static int _tls_psk_with_3des_ede_cbc_sha = 0x008B;

    public static int _tls_psk_with_aes_128_cbc_sha = 0x008C;

    public static int _tls_psk_with_aes_256_cbc_sha = 0x008D;

    public static int _tls_dhe_psk_with_rc4_128_sha = 0x008E;

    public static int _tls_dhe_psk_with_3des_ede_cbc_sha = 0x008F;

    public static int _tls_dhe_psk_with_aes_128_cbc_sha = 0x0090;

    public static int _tls_dhe_psk_with_aes_256_cbc_sha = 0x0091;

    /**
     * From here the list is not in numeric order: 0x009B comes before 0x002C to 0x002E and 0x0092
     * to 0x009A, so code that walks these values cannot assume they ascend.
     */
    public static int _tls_dh_anon_WITH_SEED_CBC_SHA = 0x009B;

    public static int _tls_psk_with_null_sha = 0x002C;

    public static int _tls_dhe_psk_with_null_sha = 0x002D;

    public static int _tls_rsa_psk_with_null_sha = 0x002E;

    public static int _tls_rsa_psk_with_rc4_128_sha = 0x0092;

    public static int _tls_rsa_psk_with_3des_ede_cbc_sha = 0x0093;

    public static int _tls_rsa_psk_with_aes_128_cbc_sha = 0x0094;

    public static int _tls_rsa_psk_with_aes_256_cbc_sha = 0x0095;

    public static int _tls_rsa_with_seed_cbc_sha = 0x0096;

    public static int _tls_dh_dss_with_seed_cbc_sha = 0x0097;

    public static int _tls_dh_rsa_with_seed_cbc_sha = 0x0098;

    public static int _tls_dhe_dss_with_seed_cbc_sha = 0x0099;

    public static int _tls_dhe_rsa_with_seed_cbc_sha = 0x009A;

    /**
     * gcm suites use AES in Galois/Counter Mode, an authenticated cipher, so the trailing sha256
     * or sha384 names the hash for the pseudo-random function rather than a separate record MAC.
     */
    public static int _tls_rsa_with_aes_128_gcm_sha256 = 0x009C;

    public static int _tls_rsa_with_aes_256_gcm_sha384 = 0x009D;

    public static int _tls_dhe_rsa_with_aes_128_gcm_sha256 = 0x009E;

    public static int _tls_dhe_rsa_with_aes_256_gcm_sha384 = 0x009F;

    public static int _tls_dh_rsa_with_aes_128_gcm_sha256 = 0x00A0;

    public static int _tls_dh_rsa_with_aes_256_gcm_sha384 = 0x00A1;

    public static int _tls_dhe_dss_with_aes_128_gcm_sha256 = 0x00A2;

    public static int _tls_dhe_dss_with_aes_256_gcm_sha384 = 0x00A3;

    public static int _tls_dh_dss_with_aes_128_gcm_sha256 = 0x00A4;

    public static int _tls_dh_dss_with_aes_256_gcm_sha384 = 0x00A5;

    public static int _tls_dh_anon_WITH_AES_128_GCM_SHA256 = 0x00A6;

    public static int _tls_dh_anon_WITH_AES_256_GCM_SHA384 = 0x00A7;

    /**
     * 0x00FF is a signalling value rather than a usable suite: a client lists it among its offered
     * suites to signal secure renegotiation support, and it never names the suite a connection
     * actually uses.
     */
    public static int _tls_empty_renegotiation_info_scsv = 0x00FF;

    /**
     * From here every code has high byte 0xC0; ecdh and ecdhe are the elliptic curve forms of
     * fixed and ephemeral Diffie-Hellman, with the certificate signed by ECDSA or RSA as the name
     * says.
     */
    public static int _tls_ecdh_ecdsa_with_null_sha = 0xC001;

    public static int _tls_ecdh_ecdsa_with_rc4_128_sha = 0xC002;

    public static int _tls_ecdh_ecdsa_with_3des_ede_cbc_sha = 0xC003;

    public static int _tls_ecdh_ecdsa_with_aes_128_cbc_sha = 0xC004;

    public static int _tls_ecdh_ecdsa_with_aes_256_cbc_sha = 0xC005;

    public static int _tls_ecdhe_ecdsa_with_null_sha = 0xC006;

    public static int _tls_ecdhe_ecdsa_with_rc4_128_sha = 0xC007;

    public static int _tls_ecdhe_ecdsa_with_3des_ede_cbc_sha = 0xC008;

    public static int _tls_ecdhe_ecdsa_with_aes_128_cbc_sha = 0xC009;

    public static int _tls_ecdhe_ecdsa_with_aes_256_cbc_sha = 0xC00A;

    public static int _tls_ecdh_rsa_with_null_sha = 0xC00B;

    public static int _tls_ecdh_rsa_with_rc4_128_sha = 0xC00C;

    public static int _tls_ecdh_rsa_with_3des_ede_cbc_sha = 0xC00D;

    public static int _tls_ecdh_rsa_with_aes_128_cbc_sha = 0xC00E;

    public static int _tls_ecdh_rsa_with_aes_256_cbc_sha = 0xC00F;

    public static int _tls_ecdhe_rsa_with_null_sha = 0xC010;

    public static int _tls_ecdhe_rsa_with_rc4_128_sha = 0xC011;

    public static int _tls_ecdhe_rsa_with_3des_ede_cbc_sha = 0xC012;

    public static int _tls_ecdhe_rsa_with_aes_128_cbc_sha = 0xC013;

    public static int _tls_ecdhe_rsa_with_aes_256_cbc_sha = 0xC014;

    public static int _tls_ecdh_anon_WITH_NULL_SHA = 0xC015;

    public static int _tls_ecdh_anon_WITH_RC4_128_SHA = 0xC016;

    public static int _tls_ecdh_anon_WITH_3DES_EDE_CBC_SHA = 0xC017;

    public static int _tls_ecdh_anon_WITH_AES_128_CBC_SHA = 0xC018;

    public static int _tls_ecdh_anon_WITH_AES_256_CBC_SHA = 0xC019;

    /**
     * srp suites authenticate with a password through SRP, optionally also signing with an RSA or
     * DSS certificate as the middle part of the name shows.
     */
    public static int _tls_srp_sha_with_3des_ede_cbc_sha = 0xC01A;

    public static int _tls_srp_sha_rsa_with_3des_ede_cbc_sha = 0xC01B;

    public static int _tls_srp_sha_dss_with_3des_ede_cbc_sha = 0xC01C;

    public static int _tls_srp_sha_with_aes_128_cbc_sha = 0xC01D;

    public static int _tls_srp_sha_rsa_with_aes_128_cbc_sha = 0xC01E;

    public static int _tls_srp_sha_dss_with_aes_128_cbc_sha = 0xC01F;

    public static int _tls_srp_sha_with_aes_256_cbc_sha = 0xC020;

    public static int _tls_srp_sha_rsa_with_aes_256_cbc_sha = 0xC021;

    public static int _tls_srp_sha_dss_with_aes_256_cbc_sha = 0xC022;

    /**
     * In these suites AES-256 is paired with SHA-384, while the AES-128 suites keep SHA-256.
     */
    public static int _tls_ecdhe_ecdsa_with_aes_128_cbc_sha256 = 0xC023;

    public static int _tls_ecdhe_ecdsa_with_aes_256_cbc_sha384 = 0xC024;

    public static int _tls_ecdh_ecdsa_with_aes_128_cbc_sha256 = 0xC025;

    public static int _tls_ecdh_ecdsa_with_aes_256_cbc_sha384 = 0xC026;

    public static int _tls_ecdhe_rsa_with_aes_128_cbc_sha256 = 0xC027;

    public static int _tls_ecdhe_rsa_with_aes_256_cbc_sha384 = 0xC028;

    public static int _tls_ecdh_rsa_with_aes_128_cbc_sha256 = 0xC029;

    public static int _tls_ecdh_rsa_with_aes_256_cbc_sha384 = 0xC02A;

    public static int _tls_ecdhe_ecdsa_with_aes_128_gcm_sha256 = 0xC02B;

    public static int _tls_ecdhe_ecdsa_with_aes_256_gcm_sha384 = 0xC02C;

    public static int _tls_ecdh_ecdsa_with_aes_128_gcm_sha256 = 0xC02D;

    public static int _tls_ecdh_ecdsa_with_aes_256_gcm_sha384 = 0xC02E;

    public static int _tls_ecdhe_rsa_with_aes_128_gcm_sha256 = 0xC02F;

    public static int _tls_ecdhe_rsa_with_aes_256_gcm_sha384 = 0xC030;

    public static int _tls_ecdh_rsa_with_aes_128_gcm_sha256 = 0xC031;

    /**
     * 0xC032 is the highest code defined here, so any larger received value matches no field.
     */
    public static int _tls_ecdh_rsa_with_aes_256_gcm_sha384 = 0xC032;
}
