/*
 * Wraps a java.util.UUID, with equality, hashing and text all taken from the wrapped value; new
 * ones come from a random UUID or parsed text.
 */
package fm;

import java.util.UUID;

/** A globally unique identifier, written in its 8-4-4-4-12 hex form. */
public class Guid {
	public static final Guid empty = new Guid(new UUID(0L, 0L));

	private UUID _uuid;

	private Guid(UUID uuid) {
		_uuid = uuid;
	}

	public Guid(String value) {
		// Surrounding whitespace is trimmed first; text UUID.fromString can't parse throws
		// IllegalArgumentException.
		this(UUID.fromString(value.trim()));
	}

	public static Guid newGuid() {
		return new Guid(UUID.randomUUID());
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof Guid) && ((Guid) obj)._uuid.equals(_uuid);
	}

	@Override
	public int hashCode() {
		return _uuid.hashCode();
	}

	@Override
	public String toString() {
		return _uuid.toString();
	}
}
