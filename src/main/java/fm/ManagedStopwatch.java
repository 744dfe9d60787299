/*
 * Measures elapsed nanoseconds from System.nanoTime. start records the start time and clears the
 * stop mark, and stop freezes the reading. A zero field means unset, so the result is 0 before
 * start and a live reading between start and stop.
 */
package fm;

public class ManagedStopwatch {
	public long getElapsedTicks() {
		long startTime = this.startTime;
		long stopTime = this.stopTime;
		
		if(startTime == 0) {
			return 0;
		} else if(stopTime == 0) {
			long now = System.nanoTime();
			return now - startTime;
		}
		
		return stopTime - startTime;
	}
	
	public void start() {
		this.startTime = System.nanoTime();
		this.stopTime = 0;
	}
	
	public void stop() {
		long now = System.nanoTime();
		this.stopTime = now;
	}
	
	/** Ticks per second (nanoseconds). */
	public static long getFrequency() {
		return 1000000000;
	}
	
	private long startTime = 0;
	private long stopTime = 0;
}
