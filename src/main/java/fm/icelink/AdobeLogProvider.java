/*
 * Routes Log output to ActionScript. When the class is first initialized, it installs itself at
 * Debug level as the global provider. AdobeLink contexts register and unregister themselves, and
 * each message goes only to the earliest registered context still present, as a "log" or
 * "writeLine" status event. With no context registered, messages are dropped.
 */
package fm.icelink;

import com.adobe.fre.FREContext;

import fm.Log;
import fm.LogLevel;
import fm.LogProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class AdobeLogProvider extends LogProvider {

	private static List<FREContext> contexts = new ArrayList<FREContext>();
	private static Object contextsLock = new Object();

	static {
		Log.setProvider(new AdobeLogProvider(LogLevel.Debug));
	}

	private AdobeLogProvider(LogLevel level) {
		setLevel(level);
	}

	/**
	 * Returns the first registered context, or null when none is registered.
	 */
	private static FREContext getContext() {
		synchronized (contextsLock) {
			if (contexts.size() > 0) {
				return contexts.get(0);
			}
		}
		return null;
	}

	public static void addContext(FREContext context) {
		synchronized (contextsLock) {
			contexts.add(context);
		}
	}

	public static void removeContext(FREContext context) {
		synchronized (contextsLock) {
			contexts.remove(context);
		}
	}

	@Override
	protected void log(LogLevel level, String message) {
		// The lock stays held from lookup to dispatch, so the context cannot be removed in
		// between; the nested lock in getContext is reentrant.
		synchronized (contextsLock) {
			FREContext context = getContext();
			if (context != null) {
				// The level is the log level's assigned integer, a "|", then the message.
				context.dispatchStatusEventAsync("log", String.format("%d|%s", level.getAssignedValue(), message));
			}
		}
	}

	@Override
	protected void log(LogLevel level, String message, Exception e) {
		// Get stack trace as string.
		StringWriter sw = new StringWriter();
		// The stack trace is appended to the message after a newline, so it travels in the same
		// "log" event.
		e.printStackTrace(new PrintWriter(sw));

		// Include in message.
		log(level, String.format("%s\n%s", message, sw.toString()));
	}

	@Override
	public void writeLine(String line) {
		synchronized (contextsLock) {
			FREContext context = getContext();
			if (context != null) {
				context.dispatchStatusEventAsync("writeLine", line);
			}
		}
	}

}
