package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
     * Represents the supported cipher suites.
     */
public enum CipherSuite {
	/**
	 * Supports AES128 SHA1
	 */
	Aes128Sha(1),
	
	/**
	 * Supports DH RSA AES128 SHA1
	 */
	DhRsaAes128Sha(2),
	
	/**
	 * Supports ECDH RSA AES128 SHA1
	 */
	EcdhRsaAes128Sha(3),
	
	/**
	 * Supports DHE RSA AES128 SHA1
	 */
	DheRsaAes128Sha(4),
	
	/**
	 * Supports ECDHE RSA AES128 SHA1
	 */
	EcdheRsaAes128Sha(5),
	
	/**
	 * Supports ECDHE ECDSA AES128 SHA1
	 */
	EcdheEcdsaAes128Sha(6),
	
	/**
	 * Supports AES128 GCM SHA256
	 */
	Aes128GcmSha256(7),
	
	/**
	 * Supports DH RSA AES128 GCM SHA256
	 */
	DhRsaAes128GcmSha256(8),
	
	/**
	 * Supports ECDH RSA AES128 GCM SHA256
	 */
	EcdhRsaAes128GcmSha256(9),
	
	/**
	 * Supports DHE RSA AES128 GCM SHA256
	 */
	DheRsaAes128GcmSha256(10),
	
	/**
	 * Supports ECDHE RSA AES128 GCM SHA256
	 */
	EcdheRsaAes128GcmSha256(11),
	
	/**
	 * Supports ECDHE ECDSA AES128 GCM SHA256
	 */
	EcdheEcdsaAes128GcmSha256(12);
	
	private static final Map<Integer, CipherSuite> lookup
        = new HashMap<Integer, CipherSuite>();
	static {
		for (CipherSuite s : EnumSet.allOf(CipherSuite.class))
			 lookup.put(s.getAssignedValue(), s);
	}
	
	private final int value;
	CipherSuite(int value) {
		this.value = value;
	}
	
	/**
	 * Returns the assigned value.
	 */
	public int getAssignedValue() {
		return value;
	}
	
	/**
	 * Returns the enum based on the assigned value.
	 * @param assignedValue Assigned value.
	 */
	public static CipherSuite getByAssignedValue(int assignedValue)
	{
		return lookup.get(assignedValue);
	}
}
