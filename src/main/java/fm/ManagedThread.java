/*
 * Runs a SingleAction on a new java.lang.Thread and hands it this wrapper, so the loop can read
 * the object stored with setState. The daemon flag is fixed in the constructor, and nothing runs
 * until start. The static sleep keeps the interrupt flag set if the thread is interrupted.
 */
package fm;

public class ManagedThread {
	public void setState(Object value) {
		this.state = value;
	}
	
	public Object getState() {
		return this.state;
	}
	
	public ManagedThread(SingleAction<ManagedThread> start) {
		this(start, false);
	}
	
	public ManagedThread(final SingleAction<ManagedThread> runloop, boolean isBackground) {
		// Inside the anonymous Thread, this would mean the Thread itself, so the wrapper is
		// captured here.
		final ManagedThread self = this;
		thread = new Thread() {
            @Override
            public void run() {
            	runloop.invoke(self);
            }
        };
		thread.setDaemon(isBackground);
	}
	
	public void start() {
		thread.start();
	}
	
	public boolean getIsBackground() { return true; }
	
	public void loopBegin() { }
	
	public void loopEnd() { }
	
	public void setIsBackground(boolean value) { }
	
	public static void sleep(int milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch(InterruptedException ex) { Thread.currentThread().interrupt(); } catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static String currentThreadId() {
		return new Long(Thread.currentThread().getId()).toString();
	}
	
	private Thread thread;
	private Object state;
}
