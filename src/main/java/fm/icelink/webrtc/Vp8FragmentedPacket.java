/*
 * Collects the fragments of one timestamp, sorted by 16-bit RTP sequence number so that assemble
 * can join their payloads in order. getIsComplete requires a starting fragment, an ending fragment
 * and no gaps. The age counter is raised by callers and marks the collection stale once it reaches
 * the max age, which all instances share.
 */
package fm.icelink.webrtc;

import fm.ArrayExtensions;
import fm.ArrayListExtensions;
import fm.BitAssistant;

import java.util.ArrayList;

public class Vp8FragmentedPacket {

	private ArrayList<Vp8Fragment> _fragments = new ArrayList<Vp8Fragment>();

	/// <summary>
	/// Initializes a new instance of the <see cref="Vp8FragmentedPacket"/> class.
	/// </summary>
	/// <param name="fragment">The fragment.</param>
	public Vp8FragmentedPacket(Vp8Fragment fragment) {
		add(fragment);
	}

	public void add(Vp8Fragment fragment) {
		boolean added = false;
		// The new fragment goes before the first stored fragment it precedes. An equal sequence
		// number never counts as before, so a duplicate lands after its twin and later fails the
		// gap check.
		for (int i = 0; i < ArrayListExtensions.getCount(_fragments); i++) {
			Vp8Fragment currentFragment = ArrayListExtensions.getItem(_fragments).get(i);
			if (isBefore(fragment.getSequenceNumber(), currentFragment.getSequenceNumber())) {
				ArrayListExtensions.insert(_fragments, i, fragment);
				added = true;
				break;
			}
		}
		if (!added) {
			_fragments.add(fragment);
		}
	}

	private static boolean isBefore(long a, long b) {
		// a precedes b when b is 1 to 32767 ahead modulo 65536. For a=65535 and b=2,
		// (2-65535)&0xFFFF is 3, so the result is true.
		int diff = (int) ((b - a) & 0xFFFF);
		return diff != 0 && diff < 0x8000;
	}

	public byte[] assemble() {
		int length = 0;
		for (Vp8Fragment fragment : _fragments) {
			length += ArrayExtensions.getLength(fragment.getData());
		}

		byte[] assembled = new byte[length];

		int offset = 0;
		for (Vp8Fragment fragment : _fragments) {
			byte[] data = fragment.getData();
			int dataLength = ArrayExtensions.getLength(data);
			BitAssistant.copy(data, 0, assembled, offset, dataLength);
			offset += dataLength;
		}

		return assembled;
	}

	private int _age = 0;
	public boolean getIsAged() {
		return _age >= getMaxAge();
	}
	private static int maxAge = 2;
	public static int getMaxAge() { return maxAge; }
	public static void setMaxAge(int value) { maxAge = value; }

	public boolean getIsComplete() {
		if (!ArrayListExtensions.getItem(_fragments).get(0).getFirst()) {
			return false;
		}
		else if (!ArrayListExtensions.getItem(_fragments).get(ArrayListExtensions.getCount(_fragments) - 1).getLast()) {
			return false;
		}
		else {

			// Verify that no packets are missing.
			long sequenceNumber = -1;
			for (Vp8Fragment fragment : _fragments) {
				if (sequenceNumber == -1) {
					sequenceNumber = fragment.getSequenceNumber();
				}
				else {
					// The expected number wraps at 16 bits, so 65535 followed by 0 counts as
					// contiguous.
					sequenceNumber = (sequenceNumber + 1) & 0xFFFF;
					if (sequenceNumber != fragment.getSequenceNumber()) {
						return false;
					}
				}
			}

			// Success!
			return true;
		}
	}

	/// <summary>
	/// Increases the age of this packet.
	/// </summary>
	public void increaseAge() {
		_age++;
	}

}
