/*
 * A LogProvider that discards every message, with or without an exception, and every written line.
 */
package fm;

public class NullLogProvider extends LogProvider {

	@Override
	protected void log(LogLevel level, String message) { }

	@Override
	protected void log(LogLevel level, String message, Exception ex) { }

	@Override
	public void writeLine(String message) { }
}
