package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the SRTP protection applied to a stream (RFC 3711 / RFC 4568 crypto suites).
 */
public enum EncryptionMode
{
    /**
     * No encryption and no authentication.
     */
    Null(1),

    /**
     * AES-128 counter mode with an 80-bit HMAC-SHA1 tag (AES_CM_128_HMAC_SHA1_80).
     */
    Default(2),

    /**
     * AES-128 counter mode with a 32-bit HMAC-SHA1 tag (AES_CM_128_HMAC_SHA1_32).
     */
    Aes128Weak(3),

    /**
     * No encryption, 80-bit HMAC-SHA1 tag (NULL_HMAC_SHA1_80).
     */
    NullStrong(4),

    /**
     * No encryption, 32-bit HMAC-SHA1 tag (NULL_HMAC_SHA1_32).
     */
    NullWeak(5);

    private final int value;

    private EncryptionMode(int value) {
        this.value = value;
    }

    public int getAssignedValue() {
        return value;
    }

    private static final Map<Integer, EncryptionMode> lookup
            = new HashMap<Integer, EncryptionMode>();

    static {
        for (EncryptionMode s : EnumSet.allOf(EncryptionMode.class)) {
            lookup.put(s.getAssignedValue(), s);
        }
    }

    public static EncryptionMode getByAssignedValue(int assignedValue) {
        return lookup.get(assignedValue);
    }
}
