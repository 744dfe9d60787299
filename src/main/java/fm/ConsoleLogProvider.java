package fm;

import java.io.PrintWriter;
import java.io.StringWriter;

///
/// Represents a log provider that outputs log messages to the console.
///
public class ConsoleLogProvider extends LogProvider
{
    ///
    /// Initializes a new instance of the ConsoleLogProvider class with the Warn log level.
    ///
    public ConsoleLogProvider()
    {
        this(LogLevel.Warn);
    }

    ///
    /// Initializes a new instance of the ConsoleLogProvider class with the specified log level.
    ///
    public ConsoleLogProvider(LogLevel level)
    {
        setLevel(level);
    }

    ///
    /// Writes a log message to the console.
    ///
    @Override
    public void writeLine(String value)
    {
        System.out.print(value + "\n");
    }

    ///
    /// Logs a message at the specified log level.
    ///
    @Override
    protected void log(LogLevel level, String message)
    {
        writeLine(String.format("%s %s", LogProvider.getPrefix(level, true), message));
    }

    ///
    /// Logs a message and an exception at the specified log level.
    ///
    @Override
    protected void log(LogLevel level, String message, Exception exception)
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        log(level, String.format("%s\n%s", message, sw.toString()));
    }
}
