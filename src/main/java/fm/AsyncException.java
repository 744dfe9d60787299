package fm;

/** Reports an exception thrown by a user callback on an asynchronous path, where nobody can catch it. */
public class AsyncException {
	public static void asyncThrow(final Exception exception, final String source) {
		Log.error(StringExtensions.format("Unhandled exception in {0}.", source), exception);
		ManagedThread thread = new ManagedThread(new SingleAction<ManagedThread>() {
			public void invoke(ManagedThread t) {
				throw new RuntimeException(source, exception);
			}
		});
		thread.start();
	}
}
