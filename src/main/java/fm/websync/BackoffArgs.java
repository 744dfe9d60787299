package fm.websync;

/** Passed to a retry backoff callback: which retry this is and the timeout used before it. */
public class BackoffArgs {
	private int _index;
	private int _lastTimeout;

	/** Zero for the first retry, counting up with each one after. */
	public int getIndex() { return _index; }

	public void setIndex(int value) { _index = value; }

	/** Milliseconds waited before the last retry. */
	public int getLastTimeout() { return _lastTimeout; }

	public void setLastTimeout(int value) { _lastTimeout = value; }
}
