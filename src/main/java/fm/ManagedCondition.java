package fm;

public class ManagedCondition {
	public void halt() {
		try {
			this.wait();
		} catch(InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}
	
	public void halt(int millisecondsTimeout) {
		// A zero timeout would wait forever, so wait at least 1 ms.
		long wait = millisecondsTimeout == 0 ? 1 : millisecondsTimeout;
		try {
			this.wait(wait);
		} catch(InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}
	
	public void pulse() {
		this.notify();
	}
	
	public void pulseAll() {
		this.notifyAll();
	}
}
