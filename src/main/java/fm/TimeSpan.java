package fm;

/** A length of time in ticks (100 ns units). */
public class TimeSpan {
	private long _ticks;

	public TimeSpan(long ticks) {
		_ticks = ticks;
	}

	public long getTicks() {
		return _ticks;
	}

	public double getTotalMilliseconds() {
		return _ticks / 10000.0;
	}
}
