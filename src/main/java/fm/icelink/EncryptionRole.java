package fm.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the DTLS role of a peer (RFC 4145 / RFC 5763 setup attribute).
 */
public enum EncryptionRole
{
    /**
     * Either role (actpass); the answerer decides.
     */
    Default(1),

    /**
     * Initiates the DTLS handshake (DTLS client).
     */
    Active(2),

    /**
     * Waits for the DTLS handshake (DTLS server).
     */
    Passive(3);

    private final int value;

    private EncryptionRole(int value) {
        this.value = value;
    }

    public int getAssignedValue() {
        return value;
    }

    private static final Map<Integer, EncryptionRole> lookup
            = new HashMap<Integer, EncryptionRole>();

    static {
        for (EncryptionRole s : EnumSet.allOf(EncryptionRole.class)) {
            lookup.put(s.getAssignedValue(), s);
        }
    }

    public static EncryptionRole getByAssignedValue(int assignedValue) {
        return lookup.get(assignedValue);
    }
}
