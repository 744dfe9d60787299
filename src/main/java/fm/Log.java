/*
 * A static logging front that forwards every check and message to one replaceable LogProvider.
 * Level filtering happens in the provider's isEnabled and write. The Format variants build their
 * text with StringExtensions.format first, and that formatting runs even when the level is off.
 */
package fm;

/** The library's log: passes messages to the current provider (none is written until one is set). */
public class Log {
	/**
	 * volatile so a provider set on one thread is seen by threads that log afterwards.
	 */
	private static volatile LogProvider _provider = new NullLogProvider();

	public static void setProvider(LogProvider provider) {
		// Null falls back to a new NullLogProvider, so _provider is never null and no method here
		// needs a null check.
		_provider = (provider == null) ? new NullLogProvider() : provider;
	}

	/**
	 * Callers can test these before building costly messages; each asks whatever provider is
	 * current at that moment.
	 */
	public static boolean getIsDebugEnabled() { return _provider.isEnabled(LogLevel.Debug); }

	public static boolean getIsInfoEnabled() { return _provider.isEnabled(LogLevel.Info); }

	public static boolean getIsWarnEnabled() { return _provider.isEnabled(LogLevel.Warn); }

	public static boolean getIsErrorEnabled() { return _provider.isEnabled(LogLevel.Error); }


	public static void debug(String message) { _provider.write(LogLevel.Debug, message, null); }

	public static void debug(String message, Exception ex) { _provider.write(LogLevel.Debug, message, ex); }

	/**
	 * The (Object[]) cast passes the string array as the varargs array itself, so args[0] fills
	 * {0}, instead of the whole array being wrapped as one argument.
	 */
	public static void debugFormat(String format, String... args) { debug(StringExtensions.format(format, (Object[]) args)); }

	public static void info(String message) { _provider.write(LogLevel.Info, message, null); }


	public static void infoFormat(String format, String... args) { info(StringExtensions.format(format, (Object[]) args)); }

	public static void warn(String message) { _provider.write(LogLevel.Warn, message, null); }

	public static void warn(String message, Exception ex) { _provider.write(LogLevel.Warn, message, ex); }

	public static void warnFormat(String format, String... args) { warn(StringExtensions.format(format, (Object[]) args)); }

	public static void error(String message) { _provider.write(LogLevel.Error, message, null); }

	public static void error(String message, Exception ex) { _provider.write(LogLevel.Error, message, ex); }

	public static void errorFormat(String format, String... args) { error(StringExtensions.format(format, (Object[]) args)); }

	public static void fatal(String message) { _provider.write(LogLevel.Fatal, message, null); }

	public static void fatal(String message, Exception ex) { _provider.write(LogLevel.Fatal, message, ex); }
}
